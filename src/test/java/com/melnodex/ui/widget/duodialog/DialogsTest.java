package com.melnodex.ui.widget.duodialog;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.melnodex.lib.R;
import com.melnodex.ui.widget.WidgetsTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

  @Test
  public void customDialogBuilderWiresItsButtons() {
    int[] which = {0};
    CustomDialog d = new CustomDialog.Builder(activity).setTitle("t").setMessage("m").setShowClose(true)
        .setPositiveButton("OK", (dialog, w) -> which[0] = w).setNegativeButton("No", null).create();
    d.show();
    assertEquals("m", ((TextView) d.findViewById(R.id.message)).getText().toString());
    d.findViewById(R.id.positiveButton).performClick();
    assertEquals(DialogInterface.BUTTON_POSITIVE, which[0]);
    assertTrue(d.isShowing());
    d.findViewById(R.id.negativeButton).performClick();
    assertFalse(d.isShowing());
    d.show();
    d.findViewById(R.id.close).performClick();
    assertFalse(d.isShowing());
  }

  @Test
  public void managerShowsDuoDialogAndDismissesItOnAClick() {
    DuoDialog dialog = new DuoDialog(activity, WidgetsTest.attrs(R.attr.ddlg_title, "T", R.attr.ddlg_buttons, "cancel"));
    View sure = dialog.findViewById(R.id.dialog_btn_sure);
    assertEquals(View.GONE, sure.getVisibility());
    dialog.setId(7);
    dialog.setVisibility(View.GONE);
    activity.setContentView(dialog);

    int[] clicks = {0};
    DuoDialogManager manager = DuoDialogManager.bindTo(activity, 7);
    manager.show("title", "info", new DialogButton("OK", v -> clicks[0]++), new DialogButton("No", null),
        new DialogButton("More", null));
    assertTrue(manager.isShowing());
    ViewGroup.LayoutParams size = dialog.findViewById(R.id.dialog_content_panel).getLayoutParams();
    assertEquals(300, size.width);
    assertEquals(230, size.height);
    assertEquals("OK", ((TextView) sure).getText().toString());
    ViewGroup buttons = dialog.findViewById(R.id.dialog_btn_panel);
    assertEquals("More", ((TextView) buttons.getChildAt(4)).getText().toString());
    sure.performClick();
    assertFalse(dialog.isShowing());
    assertEquals(1, clicks[0]);
    assertFalse(manager.isShowing());

    dialog.setBtn((DialogButton[]) null);
    assertEquals(View.GONE, dialog.findViewById(R.id.dialog_btn_cancel).getVisibility());
  }
}

package standin.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK's banner (ad services are not part of this project): a plain box
 * marked "AD" with the banner id it was made for.
 */
public class BannerView extends TextView {
    public BannerView(Context context, String bannerId) {
        super(context);
        setText("AD " + bannerId);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(200, 120, 0));
    }
}

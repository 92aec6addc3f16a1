package com.melnodex.app;

import android.os.Handler;

public interface HandlerClock {
	
	public  long currentTime();
	
	public Handler getHandler();
	
}

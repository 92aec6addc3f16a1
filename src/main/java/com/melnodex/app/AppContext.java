package com.melnodex.app;

import android.app.Application;

public class AppContext {

	private static Application application = null;
	private static HandlerClock clock = null;
	
	public static void init(Application application, HandlerClock clock){
		AppContext.application = application;
		AppContext.clock = clock;
	}
	
	public static void reset(){
		
	}
	
	public static Application getApplication() {
		return application;
	}
	
	public static HandlerClock getClock(){
		return clock;
	}
	
	
};

/*
 * Builds a LinearLayout holding a web view filled with an HTML wrapper read from assets. The
 * wrapper's "%@" placeholder is replaced with the caller's data, and custom media tags are turned
 * into an image or a button link. The base URL points at the storage folder if it exists on disk,
 * otherwise at the bundled assets folder of the same name. Link clicks go through an inner client:
 * .mp4 links open the video player activity, and .mp3 links play in one MediaPlayer that is
 * released when the view detaches. getPopulatedWebview sets callerContext, which replaceTokens,
 * getFontSize and the client then use.
 */
package com.meldenor.a.v5.layoutUtils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.meldenor.a.v5.activities.VideoPlayerActivity;
import com.meldenor.a.v5.pojo.Config;
import com.meldenor.a.v5.utils.AssetsUtils;
import com.meldenor.a.v5.utils.MeldenorLog;
import com.meldenor.a.v5.utils.SharedPreferenceManager;
import com.meldenor.a.viewer.R;

import java.io.File;

public class WebViewFactory {

	
	/**
	 * The three arrays are parallel: tokens[i] pairs with tokenReplaceStart[i] and
	 * tokenReplaceEnd[i]. For example, <QIMAGE>pic.png</QIMAGE> becomes an img tag with
	 * src="pic.png". The arrays must keep the same length and order.
	 */
	static String[] tokens = new String[] {"QIMAGE", "QMOVIE", "QAUDIO"};
	
	static String[] tokenReplaceStart = new String[] {
		"<img style=\" width:100%; display:block; \" src=\"",
		"<p><a href=\"",
		"<p><a href=\""
	};
	
	/**
	 * The movie and audio endings close a link styled as a button, so the tag body becomes the
	 * href that the client later matches by file extension.
	 */
	static String[] tokenReplaceEnd = new String[] {
		"\">",
		"\" class=\"button\">Play Video</a></p> ",
		"\" class=\"button\">Play Audio</a></p> "
	};
	
	static String TAG = "WebViewFactory";

	
	public LinearLayout getPopulatedWebview(String data, LayoutInflater li, Context context,
			String storagePath) {

				
		
		// The context is kept for later use in logging, font lookup and launching the video
		// activity from link clicks.
		callerContext = context;
		if(prefManager == null){
			prefManager = new SharedPreferenceManager(callerContext);
		}
		
		// get wrapper
		String htmlWrapper = AssetsUtils.getStringFromAssets(context.getString(R.string.webViewHtmlWrapperAssetName), context);
		
		LinearLayout l = (LinearLayout) li.inflate(R.layout.template_webview, null);						// build view
		// String.replace swaps every "%@" occurrence; when data is null the placeholder is left in
		// the page.
		if (data!=null) htmlWrapper = htmlWrapper.replace("%@", data);							// substitute data
		else MeldenorLog.Log("i", TAG, "getPopulatedWebview", callerContext, "data = null");
																								
		// Runs after data is inserted so that media tags inside the data are converted too.
		htmlWrapper = replaceTokens(htmlWrapper);										// substitute tokens
			
		String filePath = Config.fileStorageFullPath + storagePath;
		
		String path = "";
		
		File f = new File(filePath);
		if (f.exists()){
			String baseUrl = context.getString(R.string.baseUrl);
			
			
			if(filePath.startsWith("/"))
				filePath.substring(1);
			
			path = baseUrl + context.getString(R.string.SDCardFilePath) + storagePath;	
			
		}else{
			path= "file:///android_asset/"+ storagePath;
		}
		
	    		
		// Without the trailing slash, a relative src such as "pic.png" would replace the last path
		// segment instead of resolving inside the folder.
		if (!path.endsWith("/")) path = path + "/";					// required
		
		try{
		
	    MeldenorWebView myWebView = l.findViewById(R.id.templateWebView);
	    WebViewClient wc = new myWebViewClient();
		// The client is set before loading, so clicks on the generated media links are routed
		// through it.
		myWebView.setWebViewClient(wc);
				
		myWebView.getSettings().setAllowFileAccess(true);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setDefaultFontSize(getFontSize());
		// load data
		myWebView.loadDataWithBaseURL(path,htmlWrapper, "text/html", "utf-8", "");
		} catch (Exception e) {
			// On failure the error is logged and the layout is still returned, possibly with an
			// empty web view.
			MeldenorLog.Log("e", TAG, "getPopulatedWebview", context, e);
		}
		return l;
	}
	
	
	private String replaceTokens(String data){
		
		try{
			for (int i = 0; i < tokens.length; i++){
				 // replaceAll takes a regex, but these patterns hold only letters, slashes and
				 // angle brackets, so they match literally and case-sensitively.
				 data = data.replaceAll("<" + tokens[i] + ">", tokenReplaceStart[i]);
				 data = data.replaceAll("</" + tokens[i] + ">", tokenReplaceEnd[i]);
			}
		}catch(Exception ex){
			MeldenorLog.Log("e", TAG, "replaceTokens", this.callerContext, ex);
		}
		return data;
	}


	private int getFontSize(){
	
		return FontProvider.getUserSpecifiedFontSizeForWebView(callerContext);
		
	}
	
	 Context callerContext;
	 SharedPreferenceManager prefManager;
	 static Class<VideoPlayerActivity> videoPlayerClass = VideoPlayerActivity.class;
	 
	protected MediaPlayer player;
	
	final class myWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
			// Returning true stops the web view from navigating, so .mp4 and .mp3 links never load
			// in the page itself.
			boolean overrideWebView = true;
			
			if (url.endsWith(".mp4")){
				Intent video = new Intent(callerContext, videoPlayerClass);
				video.putExtra("path", url);
				view.getContext().startActivity(video);
			}
			else if(url.endsWith(".mp3"))
			{
				// A single player is shared by the factory instance. The detach listener is added
				// only when the player is created, so after release the next .mp3 click creates a
				// new player and a new listener.
				if (player == null){
					player = new MediaPlayer();
					// released when the page leaves the screen
					view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener(){
						public void onViewAttachedToWindow(View v) {}
						public void onViewDetachedFromWindow(View v) {
							v.removeOnAttachStateChangeListener(this);
							player.release();
							player = null;
						}});
				}
				
				try{
				
				// The player is stopped and reset so it can switch tracks; prepare is synchronous
				// and blocks until the source is ready.
				if (player.isPlaying())
					player.stop();
				
				// back to idle so a new data source can be set
				player.reset();
				player.setDataSource(url);
				player.prepare();
				player.start();
				
				}catch (Exception ex){
					MeldenorLog.Log("e", TAG, "myWebViewClient", callerContext, ex);
				}
				
			}
			else
				overrideWebView =  super.shouldOverrideUrlLoading(view, url);
			
			return overrideWebView; 
		}
	}
}

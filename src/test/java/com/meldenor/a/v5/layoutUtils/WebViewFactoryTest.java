/*
 * Tests how question HTML is wrapped and loaded into web views and how media links inside them
 * behave. It checks the wrapper, the base URL for relative media, the font size taken from the
 * stored preference, and the movie and audio tokens that become links. It also drives the web view
 * client with video, audio and other URLs. Audio runs through Robolectric's ShadowMediaPlayer with
 * registered media info.
 */
package com.meldenor.a.v5.layoutUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.meldenor.a.v5.MyApp;
import com.meldenor.a.v5.activities.AppTestBase;
import com.meldenor.a.v5.activities.TopicActivity;
import com.meldenor.a.v5.activities.VideoPlayerActivity;
import com.meldenor.a.v5.pojo.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

public class WebViewFactoryTest extends AppTestBase {

	private static WebView questionText(TopicActivity activity){
		return webViews(current(activity)).get(0);
	}

	@Test
	public void questionTextInWrapperWithImageMediaBaseAndFontSize() throws Exception {
		// A stored size of 20 must reach the web view's default font size.
		MyApp.sharedPreferenceManager.putSharedPreferencesInt("login", "preferredTextSize", 20);
		TopicActivity activity = start(3);
		WebView web = questionText(activity);
		ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(web).getLastLoadDataWithBaseURL();
		// With no storage folder for the topic, relative media resolves against the app's asset
		// folder for that topic.
		assertEquals("file:///android_asset/solar-system/", loaded.baseUrl);
		assertTrue(loaded.data.startsWith("<html><head>"));
		// The img src "sun.png" is relative and resolves against that base URL.
		assertTrue(loaded.data.contains("<body><p>Which star lies at the centre of the Solar System?</p><img style=\" width:100%; display:block; \" src=\"sun.png\"></body>"));
		assertEquals(20, web.getSettings().getDefaultFontSize());
		// mkdirs returns true only if the folder did not exist yet. Once it does, the next
		// question loads with a base under Config.fileStorageFullPath instead of the assets.
		assertTrue(new File(Config.fileStorageFullPath + "solar-system").mkdirs());
		answer(activity, 0);
		idle(400);
		assertEquals("file:///sdcard/meldenor/solar-system/", shadowOf(questionText(activity)).getLastLoadDataWithBaseURL().baseUrl);
	}

	@Test
	public void movieAndAudioTokensBecomeLinks(){
		// Each movie or audio token becomes a button link to its file name.
		ViewGroup layout = new WebViewFactory().getPopulatedWebview("<QMOVIE>clip.mp4</QMOVIE><QAUDIO>sound.mp3</QAUDIO>", LayoutInflater.from(app), app, "t");
		String data = html(webViews(layout).get(0));
		assertTrue(data.contains("<p><a href=\"clip.mp4\" class=\"button\">Play Video</a></p> <p><a href=\"sound.mp3\" class=\"button\">Play Audio</a></p> "));
	}

	@Test
	public void videoLinkPlaysInVideoPlayer(){
		TopicActivity activity = start(3);
		WebView web = questionText(activity);
		// An .mp4 URL is handled by the client, so it returns true and starts VideoPlayerActivity
		// with that URL.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///media/clip.mp4"));
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, video).setup().get();
		// The player's first content child is a VideoView set to the URL and started.
		VideoView view = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///media/clip.mp4", shadowOf(view).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
	}

	@Test
	public void audioLinkPlaysStoppingTheOneBefore(){
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every MediaPlayer created, to count them.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener(){
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}});
		for (String url : new String[] {"file:///media/a.mp3", "file:///media/b.mp3"})
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		TopicActivity activity = start(3);
		WebView web = questionText(activity);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///media/a.mp3");
		assertTrue(players.get(0).isPlaying());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///media/b.mp3");
		// The second audio URL reuses the one player, now playing b.
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());
		assertEquals(DataSource.toDataSource("file:///media/b.mp3"), shadowOf(players.get(0)).getDataSource());
		// A URL that is neither video nor audio is not handled, so the client returns false.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///media/page.html"));
	}
}

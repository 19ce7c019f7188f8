/*
 * Covers camera sharing end to end: the launcher's service registers a configured camera on the
 * relay, the cameras list shows shared cameras with a status icon, the player shows decoded
 * preview frames, and the config pages save settings through the DevCapability JavaScript
 * interface. Camera status is read over HTTP from the local server on port 8000. Other devices'
 * cameras are played by plain Kryonet clients on relay port 60600. Indexcodes carry
 * System.nanoTime() so registrations from earlier runs never match.
 */
package com.garrarex.tvlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.esotericsoftware.kryonet.Client;
import com.garrarex.communication.KryonetProtocol;
import com.garrarex.tvlook.application.StartService;
import com.garrarex.tvlook.global.CameraConfig;
import com.garrarex.tvlook.global.GlobalInfo;
import com.garrarex.tvlook.global.MyPreference;
import com.garrarex.tvlook.realvideo.cu.CuPlayActivity;
import com.garrarex.tvlook.realvideo.pu.KryoNetCommunication;
import com.garrarex.tvlook.ui.IndexActivity;
import com.garrarex.tvlook.ui.MenuContentActivity;
import com.garrarex.tvlook.ui.WebScreenActivity;
import com.garrarex.utils.DeviceCapability;
import com.lidroid.xutils.DbUtils;

import h264.com.VView;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** Sharing this device's cameras, the shared cameras list, live view and the camera pages. */
public class LiveCameraTest extends StubServerTest {

	static final String ME = "13800000001";
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Reads the whole response body: the \A delimiter makes the entire stream one token, and an
	 * empty body returns "".
	 */
	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	/**
	 * Returns the server's status text for one indexcode; the tests compare it with "online" or
	 * "offline".
	 */
	private static String status(String indexcode) throws Exception {
		return get("http://127.0.0.1:8000/getCameraStatus?indexcodes=" + indexcode);
	}

	/** With the sharing service that the launcher started running, the config page saves a camera. */
	private ServiceController<StartService> share(String indexcode, String name) throws Exception {
		MyPreference.getInstance(app).setUserName(ME);
		MyPreference.getInstance(app).setPassword("123456");
		Robolectric.setupActivity(IndexActivity.class);
		ServiceController<StartService> service = startedService(null);
		new DeviceCapability(app).saveCamerasConfig("[{\"id\":1,\"indexcode\":\"" + indexcode
				+ "\",\"ismain\":\"true\",\"ispublic\":\"false\",\"name\":\"" + name + "\"}]");
		return startedService(service);
	}

	/**
	 * Writes a CameraConfig row directly, without touching the service; the cameras list then
	 * treats that indexcode as a camera of this device.
	 */
	private void saveConfig(String indexcode, String name) throws Exception {
		CameraConfig config = new CameraConfig();
		config.setId(1);
		config.setIndexcode(indexcode);
		config.setIsmain("true");
		config.setIspublic("false");
		config.setName(name);
		DbUtils.create(app).save(config);
	}

	/**
	 * The list reads its user from GlobalInfo, so the name has to be set before the activity is
	 * built.
	 */
	private MenuContentActivity openCameras(String user) {
		GlobalInfo.getUserInfo().SetUserName(user);
		Intent intent = new Intent(app, MenuContentActivity.class).putExtra("activity", "realvideo");
		return Robolectric.buildActivity(MenuContentActivity.class, intent).setup().get();
	}

	/**
	 * Camera buttons are tagged with their indexcode, so a lookup by tag finds a camera's view.
	 */
	private static View find(MenuContentActivity list, String tag) {
		return list.getWindow().getDecorView().findViewWithTag(tag);
	}

	/**
	 * Samples pixel (2,2) and drops alpha; 0 is returned while the button has no bitmap icon.
	 */
	private static int iconColor(View button) {
		BitmapDrawable icon = (BitmapDrawable) ((ImageButton) button).getDrawable();
		return icon == null ? 0 : icon.getBitmap().getPixel(2, 2) & 0xffffff;
	}

	/** A camera of another device, registered on the relay by a plain Kryonet client. */
	private static Client remoteCamera(String owner, String indexcode) throws Exception {
		Client client = new Client();
		KryonetProtocol.register(client);
		client.start();
		// Connect timeout of 5000 ms to the relay on the local machine.
		client.connect(5000, "127.0.0.1", 60600);
		KryonetProtocol.RegisterReq req = new KryonetProtocol.RegisterReq();
		// Name is "cam" plus the indexcode's last character, for example an indexcode ending in _a
		// gives "cama".
		req.name = "cam" + indexcode.substring(indexcode.length() - 1);
		req.pwd = "123456";
		req.indexcode = indexcode;
		req.ispublic = "false";
		req.owner = owner;
		client.sendTCP(req);
		// Returns only once the server reports the camera online, so callers can rely on its
		// status.
		waitFor(() -> "online".equals(status(indexcode)));
		return client;
	}

	@Test
	public void sharingServiceRegistersSavedCamera() throws Exception {
		String indexcode = ME + "_s" + System.nanoTime();
		ServiceController<StartService> service = share(indexcode, "书房");
		waitFor(() -> "online".equals(status(indexcode)));
		// The app server lists the new camera among the owner's cameras.
		assertTrue(get("http://app-server.example/realvideo/camera.php?cmd=GetAllCamerasByUser&user=" + ME).contains(indexcode));
		service.destroy();
	}

	@Test
	public void onlineCameraPlaysInTheViewerUntilLeft() throws Exception {
		String indexcode = ME + "_v" + System.nanoTime();
		ServiceController<StartService> service = share(indexcode, "客厅");
		waitFor(() -> "online".equals(status(indexcode)));
		// the viewer is another device: there the camera is not a local one
		DbUtils.create(app).deleteAll(CameraConfig.class);
		MenuContentActivity list = openCameras(ME);
		waitFor(() -> find(list, indexcode) != null);
		find(list, indexcode).performClick();
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(CuPlayActivity.class.getName(), play.getComponent().getClassName());

		ActivityController<CuPlayActivity> player = Robolectric.buildActivity(CuPlayActivity.class, play).setup();
		// Reflection path: the service's puFactory holds puList, and its first entry owns the
		// Android camera once a viewer asks for video.
		Object pu = ((List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(service.get(), "puFactory"), "puList")).get(0);
		waitFor(() -> ReflectionHelpers.getField(pu, "mCamera") != null);
		android.hardware.Camera camera = ReflectionHelpers.getField(pu, "mCamera");
		// 320x240 NV21 frame of 115200 bytes: the 76800-byte luma plane is filled with 200 and the
		// chroma with 128, giving a uniform grey.
		byte[] grey = new byte[320 * 240 * 3 / 2];
		Arrays.fill(grey, 0, 320 * 240, (byte) 200);
		Arrays.fill(grey, 320 * 240, grey.length, (byte) 128);
		VView view = (VView) player.get().findViewById(R.id.h264view);
		// A frame is fed on every poll until the view holds a bitmap, so a frame arriving before
		// the stream is ready does not stall the test.
		waitFor(() -> {
			shadowOf(camera).invokePreviewCallback(grey);
			return (Bitmap) ReflectionHelpers.getField(view, "bitmap") != null;
		});
		Bitmap picture = (Bitmap) ReflectionHelpers.getField(view, "bitmap");
		assertEquals(320, picture.getWidth());
		// Centre pixel's low (blue) byte must be 200 within 8, which leaves room for encoding
		// loss.
		assertEquals(200, picture.getPixel(160, 120) & 0xff, 8);
		assertEquals("正在播放 " + indexcode, ((TextView) player.get().findViewById(R.id.palyinfo)).getText().toString());

		// Closing the player must stop the stream and release the camera that sharing opened.
		player.pause().stop().destroy();
		waitFor(() -> shadowOf(camera).isReleased());
		service.destroy();
	}

	@Test
	public void sharedCamerasShowTheirOwnStatusAndLocalOnesAreLeftOut() throws Exception {
		String user = "live" + System.nanoTime();
		Client a = remoteCamera(user, user + "_a");
		Client local = remoteCamera(user, user + "_l");
		Client b = remoteCamera(user, user + "_b");
		// Stopping one client takes that camera offline while the other two stay connected.
		b.stop();
		waitFor(() -> "offline".equals(status(user + "_b")));
		// Saved as local, so the list must leave this camera out even though it is online.
		saveConfig(user + "_l", "本机");

		MenuContentActivity list = openCameras(user);
		waitFor(() -> find(list, user + "_a") != null && iconColor(find(list, user + "_a")) != 0
				&& find(list, user + "_b") != null && iconColor(find(list, user + "_b")) != 0);
		assertNull(find(list, user + "_l"));
		// Online and offline cameras get different icon colours, green and grey respectively.
		assertEquals(0x2e7d32, iconColor(find(list, user + "_a")));
		assertEquals(0x9e9e9e, iconColor(find(list, user + "_b")));
		a.stop();
		local.stop();
	}

	@Test
	public void cameraPagesGetDevCapabilityThatSavesTheConfig() throws Exception {
		MenuContentActivity list = openCameras(ME);
		waitFor(() -> find(list, "13800000002_1") != null);
		settle();
		// Local camera settings entry, found by its tag; it reveals the config and share buttons.
		find(list, "usbcamera|本地摄像头设置").performClick();
		waitFor(() -> find(list, "config") != null);
		find(list, "share").performClick();
		assertTrue(shadowOf(list).getNextStartedActivity().getStringExtra("url").startsWith("http://app-server.example/www/camerashare.html#"));
		find(list, "config").performClick();
		Intent config = shadowOf(list).getNextStartedActivity();
		assertTrue(config.getStringExtra("url").startsWith("http://app-server.example/www/camearconfig.html#"));

		WebScreenActivity web = Robolectric.buildActivity(WebScreenActivity.class, config).setup().get();
		// The WebView is the first child of the activity's content view.
		WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(config.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());
		// The page's DevCapability interface object is taken from the WebView and called directly,
		// as page script would call it.
		DeviceCapability dev = (DeviceCapability) shadowOf(page).getJavascriptInterface("DevCapability");
		// what the config page does, then the share page marking the camera public
		assertEquals("[]", dev.getCamerasConfig());
		dev.saveCamerasConfig("[{\"id\":1,\"indexcode\":\"" + ME + "_1\",\"ismain\":\"true\",\"ispublic\":\"false\",\"name\":\"摄像头1\"}]");
		JSONArray cams = new JSONArray(dev.getCamerasConfig());
		cams.getJSONObject(0).put("ispublic", "true");
		dev.saveCamerasConfig(cams.toString());
		// A single row after two saves shows that a save replaces the stored list rather than
		// appending to it.
		List<CameraConfig> saved = GlobalInfo.GetCamerasConfig(app);
		assertEquals(1, saved.size());
		assertEquals(1, saved.get(0).getId());
		assertEquals(ME + "_1", saved.get(0).getIndexcode());
		assertEquals("true", saved.get(0).getIsmain());
		assertEquals("true", saved.get(0).getIspublic());
		assertEquals("摄像头1", saved.get(0).getName());
	}

	@Test
	public void cameraTriesTheRelayAgainAfterAFailedConnect() throws Exception {
		// a relay that takes the connection but never answers: the connect fails after 5 s
		try (ServerSocket relay = new ServerSocket(0)) {
			// accept gives up after 45 s, which leaves room for the retry 30 s after the failed
			// connect.
			relay.setSoTimeout(45000);
			KryoNetCommunication com = new KryoNetCommunication(null, "127.0.0.1", relay.getLocalPort());
			com.Init("cam", "123456", "", "false", ME);
			// First accept is the initial connect, which is never answered.
			relay.accept();
			relay.accept(); // the next try, 30 s on
			com.Fini();
		}
	}
}

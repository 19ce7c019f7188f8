package com.garrarex.tvlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.EditText;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.garrarex.communication.ICom;
import com.garrarex.communication.KryonetProtocol;
import com.garrarex.communication.KryonetProtocol.PhoneCallData;
import com.garrarex.communication.KryonetProtocol.PhoneCallReq;
import com.garrarex.communication.KryonetProtocol.PhoneCallRsp;
import com.garrarex.communication.KryonetProtocol.PhoneCallStopReq;
import com.garrarex.tvlook.application.StartService;
import com.garrarex.tvlook.global.GlobalInfo;
import com.garrarex.tvlook.phoneunit.CallActivity;
import com.garrarex.tvlook.phoneunit.DialActivity;
import com.garrarex.tvlook.phoneunit.PhoneUnit;
import com.garrarex.tvlook.ui.IndexActivity;
import com.garrarex.tvlook.ui.LoginActivity;

import h264.com.H264Encoder;
import h264.com.VView;

import java.util.Arrays;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Video calls between this phone (PhoneUnit, CallActivity) and another phone on the call relay. */
public class VideoCallTest extends StubServerTest {

	private static final String ME = LiveCameraTest.ME;
	/**
	 * A 320x240 frame at 1.5 bytes per pixel is 115200 bytes: 76800 in the first block and 38400
	 * after it. Each block is filled with one constant, so every frame is identical.
	 */
	private static final byte[] FRAME = new byte[320 * 240 * 3 / 2];
	static {
		Arrays.fill(FRAME, 0, 320 * 240, (byte) 200);
		Arrays.fill(FRAME, 320 * 240, FRAME.length, (byte) 128);
	}

	/** The other phone: a plain Kryonet client registered on the call relay. */
	static class Peer extends Listener {
		/**
		 * Example: nanoTime % 100000000 = 1234 gives "13900001234"; peers created within a test
		 * get different names.
		 */
		final String name = String.format("139%08d", System.nanoTime() % 100000000);
		final Client client = new Client(10240, 10240);
		/**
		 * received runs on the client's update thread while the test reads the queue, hence the
		 * concurrent queue.
		 */
		final Queue<Object> got = new ConcurrentLinkedQueue<Object>();
		/** Sends the video it gets back to its sender, as a phone in a call sends its own. */
		volatile boolean echo;

		Peer() throws Exception {
			// Classes are registered before connecting so that this client and the relay serialize
			// the same types.
			KryonetProtocol.register(client);
			client.addListener(this);
			client.start();
			client.connect(5000, "127.0.0.1", 60601);
			register();
		}

		/** Registers on the relay; once answered, the relay has handled all this peer sent before. */
		void register() throws Exception {
			// Cleared first so that await finds this answer, not one from an earlier registration.
			got.clear();
			KryonetProtocol.CallRegisterReq req = new KryonetProtocol.CallRegisterReq();
			req.name = name;
			req.pwd = "123456";
			client.sendTCP(req);
			await(KryonetProtocol.CallRegisterRsp.class);
		}

		public void received(Connection c, Object o) {
			got.add(o);
			// Only video (bAudio 0) is echoed. The received object is readdressed and sent back,
			// so the relay returns it to its sender.
			if (echo && o instanceof PhoneCallData && ((PhoneCallData) o).bAudio == 0) {
				PhoneCallData data = (PhoneCallData) o;
				data.touser = data.fromuser;
				data.fromuser = name;
				client.sendTCP(data);
			}
		}

		<T> T await(Class<T> type) throws Exception {
			// await does not remove what it finds, so a later await of the same type returns the
			// same object unless got has been cleared.
			waitFor(() -> got.stream().anyMatch(type::isInstance));
			return type.cast(got.stream().filter(type::isInstance).findFirst().get());
		}

		boolean gotData(int bAudio) {
			return got.stream().anyMatch(o -> o instanceof PhoneCallData && ((PhoneCallData) o).bAudio == bAudio);
		}

		void call(String to) {
			PhoneCallReq req = new PhoneCallReq();
			req.fromuser = name;
			req.touser = to;
			client.sendTCP(req);
		}

		void answer(int status, String msg) {
			PhoneCallRsp rsp = new PhoneCallRsp();
			rsp.status = status;
			// from and to keep the direction of the request (ME called this peer), not the
			// direction the reply travels.
			rsp.fromuser = ME;
			rsp.touser = name;
			rsp.msg = msg;
			client.sendTCP(rsp);
		}

		/** Hangs up, as a call screen does when it closes. */
		void stop(String other) {
			PhoneCallStopReq stop = new PhoneCallStopReq();
			stop.fromuser = name;
			stop.touser = other;
			client.sendTCP(stop);
		}
	}

	/** This phone online for calls as a user brings it: the launcher starts the service, then ME logs in. */
	private static void phoneOnline() throws Exception {
		// GlobalInfo is static, so a calling flag left by an earlier test is cleared first.
		GlobalInfo.setbCalling(false);
		Robolectric.setupActivity(IndexActivity.class);
		// The launcher's startService is only recorded; the service is created and started here.
		ServiceController<StartService> service = startedService(null);
		UserScreensTest.submit(Robolectric.setupActivity(LoginActivity.class), ME, "123456", R.id.enter);
		// Login starts the service again, and the same instance gets the second start command.
		startedService(service);
		assertEquals(ME, ReflectionHelpers.getField(GlobalInfo.getPhu(), "user"));
		// the phone unit registers a new name with its next 15 s renewal
		Map<String, Connection> users = ReflectionHelpers.getStaticField(Class.forName("stubserver.Relay"), "callUsers");
		waitFor(() -> {
			// Read under the map's own lock, since relay threads may change it while the test
			// polls.
			synchronized (users) {
				return users.containsKey(ME) && users.get(ME).isConnected();
			}
		});
	}

	/** The call screen the phone unit started, with its preview surface up; returns it and its camera. */
	private static ActivityController<CallActivity> callScreen(String type) throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> {
			// getNextStartedActivity consumes each intent, so other activities are skipped until a
			// CallActivity shows up.
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && CallActivity.class.getName().equals(i.getComponent().getClassName()))
				next[0] = i;
			return next[0] != null;
		});
		assertEquals(type, next[0].getStringExtra("type"));
		ActivityController<CallActivity> call = Robolectric.buildActivity(CallActivity.class, next[0]).setup();
		SurfaceView surface = (SurfaceView) call.get().findViewById(R.id.surface);
		// Robolectric never calls the surface callbacks, so they are called here, at the frame's
		// 320x240 size, giving the screen its camera as on a device.
		call.get().surfaceCreated(surface.getHolder());
		call.get().surfaceChanged(surface.getHolder(), 0, 320, 240);
		return call;
	}

	private static Camera camera(ActivityController<CallActivity> call) {
		return ReflectionHelpers.getField(call.get(), "mCamera");
	}

	/** Leaving the call screen: its surface goes, then the activity. */
	private static void leave(ActivityController<CallActivity> call) {
		// The surface goes before the lifecycle ends, in the order a device uses.
		call.get().surfaceDestroyed(((SurfaceView) call.get().findViewById(R.id.surface)).getHolder());
		call.pause().stop().destroy();
	}

	private static void awaitVideoAndAudio(Peer peer, Camera camera) throws Exception {
		waitFor(() -> {
			// One frame per poll, until the peer has seen both a video packet and an audio packet.
			shadowOf(camera).invokePreviewCallback(FRAME);
			return peer.gotData(0) && peer.gotData(1);
		});
	}

	@Test
	public void dialledCallIsAnsweredSendsVideoAndAudioAndCalleeHangsUp() throws Exception {
		phoneOnline();
		Peer callee = new Peer();
		DialActivity dial = Robolectric.setupActivity(DialActivity.class);
		((EditText) dial.findViewById(R.id.phonenum)).setText(callee.name);
		dial.findViewById(R.id.dialBtn).performClick();
		assertEquals(ME, callee.await(PhoneCallReq.class).fromuser);
		ActivityController<CallActivity> call = callScreen("send");

		callee.answer(0, "OK");
		// The call dialog closes once the callee's answer reaches the phone.
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		awaitVideoAndAudio(callee, camera(call));
		callee.stop(ME);
		waitFor(() -> call.get().isFinishing());
		leave(call);
		// The peer's client is stopped so its threads do not outlive the test.
		callee.client.stop();
	}

	@Test
	public void incomingCallIsRefusedOrAnsweredAndHangingUpEndsTheCaller() throws Exception {
		phoneOnline();
		Peer caller = new Peer();
		caller.call(ME);
		ActivityController<CallActivity> refused = callScreen("receive");
		// The positive button refuses (status 1, "REFUSE"); the negative one below answers (status
		// 0).
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PhoneCallRsp no = caller.await(PhoneCallRsp.class);
		assertEquals(1, no.status);
		assertEquals("REFUSE", no.msg);
		assertTrue(refused.get().isFinishing());
		leave(refused);
		settle(); // its hang-up, which goes nowhere (the call was refused), is out before the next call
		// Cleared so that await returns the answer to the second call, not the refusal.
		caller.got.clear();

		caller.call(ME);
		ActivityController<CallActivity> answered = callScreen("receive");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(0, caller.await(PhoneCallRsp.class).status);
		awaitVideoAndAudio(caller, camera(answered));
		leave(answered);
		// Leaving the answered screen must send the hang-up to the caller.
		caller.await(PhoneCallStopReq.class);
		caller.client.stop();
	}

	@Test
	public void refusedBusyAndOfflineCallsEndTheCallersScreenWithTheirMessage() throws Exception {
		phoneOnline();
		Peer callee = new Peer();
		GlobalInfo.getPhu().CallSomeone(ME, callee.name);
		ActivityController<CallActivity> call = callScreen("send");
		callee.await(PhoneCallReq.class);
		// while this call is on, the phone answers another caller BUSY
		Peer other = new Peer();
		other.call(ME);
		PhoneCallRsp busy = other.await(PhoneCallRsp.class);
		// A second caller gets status -1 and "BUSY" while a call is in progress.
		assertEquals(-1, busy.status);
		assertEquals("BUSY", busy.msg);
		callee.answer(1, "REFUSE");
		waitFor(() -> call.get().isFinishing());
		assertEquals("对方暂时无法接听您的电话", ShadowToast.getTextOfLatestToast());
		leave(call);

		// A name not registered on the relay ends the call screen with the offline toast.
		GlobalInfo.getPhu().CallSomeone(ME, "139-0000 0000");
		ActivityController<CallActivity> offline = callScreen("send");
		waitFor(() -> offline.get().isFinishing());
		assertEquals("对方不在线", ShadowToast.getTextOfLatestToast());
		leave(offline);
		callee.client.stop();
		other.client.stop();
	}

	@Test
	public void callRefusedAsBusyLeavesTheCallInProgress() throws Exception {
		phoneOnline();
		Peer callee = new Peer();
		// Echo makes the callee's video come back into this phone's call.
		callee.echo = true;
		GlobalInfo.getPhu().CallSomeone(ME, callee.name);
		ActivityController<CallActivity> call = callScreen("send");
		callee.await(PhoneCallReq.class);
		callee.answer(0, "OK");
		awaitVideoAndAudio(callee, camera(call));
		// a third phone is told BUSY and closes its call screen
		Peer other = new Peer();
		other.call(ME);
		assertEquals("BUSY", other.await(PhoneCallRsp.class).msg);
		// The busy phone's hang-up names ME; the call in progress must survive it.
		other.stop(ME);
		other.register();
		// the callee's video still reaches this phone, whose call goes on
		VView view = (VView) call.get().findViewById(R.id.h264view);
		// Cleared so the wait below sees only video decoded after the third phone's hang-up.
		ReflectionHelpers.setField(view, "bitmap", null);
		waitFor(() -> {
			shadowOf(camera(call)).invokePreviewCallback(FRAME);
			return ReflectionHelpers.getField(view, "bitmap") != null;
		});
		// Gives a late hang-up time to close the screen before the check.
		settle();
		assertFalse(call.get().isFinishing());
		leave(call);
		callee.client.stop();
		other.client.stop();
	}

	@Test
	public void offlinePhoneUnitDropsFramesAndStopsTheClientOfEachFailedRound() throws Exception {
		PhoneUnit offline = new PhoneUnit();
		// Before Init there is no connection: the send must return false, and running it async
		// with a 5 s limit turns a hang into a failure.
		assertFalse(CompletableFuture.supplyAsync(() -> offline.SendOneFrameDataBlock(FRAME, 100, 0, "", 1)).get(5, TimeUnit.SECONDS));
		// With port 1 every connect fails, so each round's client is a failed one.
		ReflectionHelpers.setField(offline, "tcpPort", 1); // no relay there
		offline.Init(ME, "123456", RuntimeEnvironment.getApplication());
		waitFor(() -> ReflectionHelpers.getField(offline, "client") != null);
		Client first = ReflectionHelpers.getField(offline, "client");
		waitFor(() -> ReflectionHelpers.getField(offline, "client") != first); // the next round, 15 s on
		// Once the next round has replaced the client, the failed client's update thread must have
		// ended.
		first.getUpdateThread().join(5000);
		assertFalse(first.getUpdateThread().isAlive());
		offline.Fini();
	}

	@Test
	public void encodingGoesOnAfterABackgroundSendFails() throws Exception {
		AtomicInteger sent = new AtomicInteger();
		H264Encoder encoder = new H264Encoder(320, 240, 0, new ICom() {
			public Boolean SendOneFrameData(byte[] b, int n, int seq, String from, int ssrc) {
				return true;
			}

			public Boolean SendOneFrameDataBlock(byte[] b, int n, int seq, String from, int ssrc) {
				// Only the first block send throws; every later one succeeds.
				if (sent.getAndIncrement() == 0)
					throw new IllegalStateException("link down"); // the link drops once
				return true;
			}

			public int GetEmptyQueueSize() {
				return 0; // queue full: each frame goes out from a thread of its own
			}
		}, 1);
		// Frames are fed until a send after the throwing one has happened, which shows the encoder
		// kept going.
		waitFor(() -> {
			encoder.onPreviewFrame(FRAME, null);
			return sent.get() > 1;
		});
	}
}

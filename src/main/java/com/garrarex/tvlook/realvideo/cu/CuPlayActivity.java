package com.garrarex.tvlook.realvideo.cu;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.garrarex.communication.KryonetProtocol;
import com.garrarex.tvlook.R;
import com.garrarex.tvlook.global.MyPreference;
import com.garrarex.utils.LOGGER;

import h264.com.VView;

import java.io.IOException;
import java.util.Random;

/**
 * Plays one shared camera: asks the relay for it (PreviewReq) and shows the video it sends.
 */
public class CuPlayActivity extends Activity implements ICuEventCB {

	private VView videoView = null;
	private TextView playInfo = null;
	private String username = "";
	private String password = "";
	private String indexcode = "";
	private int ssrc = 0;
	private Client client = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realvideo);
		videoView = (VView) findViewById(R.id.h264view);
		playInfo = (TextView) findViewById(R.id.palyinfo);

		username = getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password");
		indexcode = getIntent().getStringExtra("indexcode");
		ssrc = new Random().nextInt(Integer.MAX_VALUE - 1) + 1;

		playInfo.setText("正在连接...");
		videoView.startDecode();
		final String serverIp = MyPreference.getInstance(this).getServerAddress();
		client = new Client(10240, 10240);
		client.addListener(new CuListener());
		client.start();
		KryonetProtocol.register(client);
		new Thread(new Runnable() {
			public void run() {
				try {
					client.connect(5000, serverIp, 60600);
				} catch (IOException e) {
					OnReceiveError(ERRTYPE_CONN_ERROR, "connect error");
				}
			}
		}).start();
	}

	class CuListener extends Listener {
		@Override
		public void connected(Connection connection) {
			KryonetProtocol.PreviewReq req = new KryonetProtocol.PreviewReq();
			req.username = username;
			req.password = password;
			req.fromUser = username;
			req.indexcode = indexcode;
			req.ssrc = ssrc;
			connection.sendTCP(req);
		}

		@Override
		public void received(Connection connection, Object object) {
			if (object instanceof KryonetProtocol.PreviewVideoData) {
				OnReceiveData((KryonetProtocol.PreviewVideoData) object);
			} else if (object instanceof KryonetProtocol.PreviewRsp) {
				KryonetProtocol.PreviewRsp rsp = (KryonetProtocol.PreviewRsp) object;
				if (rsp.status == 0)
					OnReceivePlayResponse(rsp.ssrc);
				else
					OnReceiveError(ERRTYPE_PLAY_ERROR, rsp.info);
			} else if (object instanceof KryonetProtocol.PreviewStopRsp) {
				OnReceiveStopResponse(((KryonetProtocol.PreviewStopRsp) object).ssrc);
			}
		}
	}

	private void showInfo(final String info) {
		runOnUiThread(new Runnable() {
			public void run() {
				playInfo.setText(info);
			}
		});
	}

	@Override
	public void OnReceiveRegisterOK() {
	}

	@Override
	public void OnReceiveError(int nErrType, String errInfo) {
		LOGGER.e("CuPlayActivity", "error " + nErrType + " " + errInfo);
		showInfo("播放失败: " + errInfo);
	}

	@Override
	public void OnReceivePlayResponse(int ssrc) {
		showInfo("正在播放 " + indexcode);
	}

	@Override
	public void OnReceiveStopResponse(int ssrc) {
	}

	@Override
	public void OnReceiveData(KryonetProtocol.PreviewVideoData videoData) {
		videoView.InputData(videoData);
	}

	@Override
	protected void onDestroy() {
		videoView.StopVideo();
		final Client c = client;
		new Thread(new Runnable() {
			public void run() {
				if (c != null) {
					KryonetProtocol.PreviewStopReq req = new KryonetProtocol.PreviewStopReq();
					req.username = username;
					req.password = password;
					req.fromUser = username;
					req.indexcode = indexcode;
					req.ssrc = ssrc;
					c.sendTCP(req);
					c.stop();
				}
			}
		}).start();
		super.onDestroy();
	}
}

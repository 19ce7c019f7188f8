// Stand-in for the app's servers: the Kryonet relay for cameras and viewers (60600) and for phone calls (60601).
package stubserver;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;
import com.garrarex.communication.KryonetProtocol;
import com.garrarex.communication.KryonetProtocol.CallRegisterReq;
import com.garrarex.communication.KryonetProtocol.CallRegisterRsp;
import com.garrarex.communication.KryonetProtocol.PhoneCallData;
import com.garrarex.communication.KryonetProtocol.PhoneCallReq;
import com.garrarex.communication.KryonetProtocol.PhoneCallRsp;
import com.garrarex.communication.KryonetProtocol.PhoneCallStopReq;
import com.garrarex.communication.KryonetProtocol.PreviewReq;
import com.garrarex.communication.KryonetProtocol.PreviewRsp;
import com.garrarex.communication.KryonetProtocol.PreviewStopReq;
import com.garrarex.communication.KryonetProtocol.PreviewStopRsp;
import com.garrarex.communication.KryonetProtocol.PreviewVideoData;
import com.garrarex.communication.KryonetProtocol.RegisterReq;
import com.garrarex.communication.KryonetProtocol.RegisterRsp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Relay {

	// 客户端用 Client(10240,10240)，一帧小于 10000 字节；写缓冲放大，给慢的观看端排队
	private static final int WRITE_BUFFER = 1024 * 1024, OBJECT_BUFFER = 10240;

	static class Cam {
		String indexcode, name, owner, ispublic;
		Connection conn;
		long lastHb;
	}

	private static final Map<String, Cam> cams = new LinkedHashMap<String, Cam>();
	private static final Map<Integer, Connection> viewers = new HashMap<Integer, Connection>();
	private static final Map<Integer, String> ssrcCams = new HashMap<Integer, String>();
	private static final Map<String, Connection> callUsers = new HashMap<String, Connection>();
	/** 中转中的通话（振铃或已接通），两个用户名排序后为键 */
	private static final Set<List<String>> calls = new HashSet<List<String>>();

	static void start() throws IOException {
		serve(60600, new Listener() {
			public void received(Connection c, Object o) {
				camerasReceived(c, o);
			}

			public void disconnected(Connection c) {
				cameraDisconnected(c);
			}
		});
		serve(60601, new Listener() {
			public void received(Connection c, Object o) {
				callReceived(c, o);
			}

			public void disconnected(Connection c) {
				synchronized (callUsers) {
					callUsers.values().removeIf(conn -> conn == c);
				}
			}
		});
	}

	private static void serve(int port, Listener listener) throws IOException {
		Server server = new Server(WRITE_BUFFER, OBJECT_BUFFER);
		KryonetProtocol.register(server);
		server.addListener(listener);
		server.bind(new InetSocketAddress("127.0.0.1", port), null);
		Thread t = new Thread(server, "relay-" + port);
		t.setDaemon(true);
		t.start();
	}

	static synchronized void addKnownCamera(String indexcode, String name, String owner, String ispublic) {
		Cam cam = cams.get(indexcode);
		if (cam == null) {
			cam = new Cam();
			cam.indexcode = indexcode;
			cams.put(indexcode, cam);
		}
		cam.name = name;
		cam.owner = owner;
		cam.ispublic = ispublic;
	}

	static synchronized boolean isOnline(String indexcode) {
		Cam cam = cams.get(indexcode);
		return cam != null && cam.conn != null && cam.conn.isConnected();
	}

	/** Cameras shared with a user: public ones and the user's own, as camera.php lists them. */
	static synchronized List<Map<String, Object>> camerasFor(String user) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Cam cam : cams.values()) {
			if (!"true".equals(cam.ispublic) && (user == null || !user.equals(cam.owner)))
				continue;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("name", cam.name);
			m.put("indexcode", cam.indexcode);
			m.put("lasthbinterval", cam.lastHb == 0 ? 999999 : (int) ((System.currentTimeMillis() - cam.lastHb) / 1000));
			list.add(m);
		}
		return list;
	}

	private static synchronized void camerasReceived(Connection c, Object o) {
		if (o instanceof RegisterReq) {
			RegisterReq req = (RegisterReq) o;
			// 观看端也可能注册（不带 indexcode），只回答
			if (req.indexcode != null && !req.indexcode.isEmpty()) {
				addKnownCamera(req.indexcode, req.name, req.owner, req.ispublic);
				Cam cam = cams.get(req.indexcode);
				cam.conn = c;
				cam.lastHb = System.currentTimeMillis();
			}
			RegisterRsp rsp = new RegisterRsp();
			rsp.status = 0;
			rsp.info = "OK";
			c.sendTCP(rsp);
		} else if (o instanceof PreviewReq) {
			PreviewReq req = (PreviewReq) o;
			if (isOnline(req.indexcode)) {
				viewers.put(req.ssrc, c);
				ssrcCams.put(req.ssrc, req.indexcode);
				cams.get(req.indexcode).conn.sendTCP(req);
			} else {
				PreviewRsp rsp = new PreviewRsp();
				rsp.status = -1;
				rsp.ssrc = req.ssrc;
				rsp.info = "camera offline";
				c.sendTCP(rsp);
			}
		} else if (o instanceof PreviewRsp) {
			PreviewRsp rsp = (PreviewRsp) o;
			Connection viewer = viewers.get(rsp.ssrc);
			if (viewer != null)
				viewer.sendTCP(rsp);
		} else if (o instanceof PreviewVideoData) {
			PreviewVideoData data = (PreviewVideoData) o;
			Connection viewer = viewers.get(data.ssrc);
			// 观看端跟不上时丢帧，而不是让写缓冲溢出断开连接
			if (viewer != null && viewer.getTcpWriteBufferSize() < WRITE_BUFFER / 2)
				viewer.sendTCP(data);
		} else if (o instanceof PreviewStopReq) {
			PreviewStopReq req = (PreviewStopReq) o;
			String indexcode = ssrcCams.containsKey(req.ssrc) ? ssrcCams.get(req.ssrc) : req.indexcode;
			if (isOnline(indexcode)) {
				cams.get(indexcode).conn.sendTCP(req);
			} else {
				viewers.remove(req.ssrc);
				ssrcCams.remove(req.ssrc);
				PreviewStopRsp rsp = new PreviewStopRsp();
				rsp.status = 0;
				rsp.ssrc = req.ssrc;
				rsp.info = "OK";
				c.sendTCP(rsp);
			}
		} else if (o instanceof PreviewStopRsp) {
			PreviewStopRsp rsp = (PreviewStopRsp) o;
			Connection viewer = viewers.remove(rsp.ssrc);
			ssrcCams.remove(rsp.ssrc);
			if (viewer != null)
				viewer.sendTCP(rsp);
		}
	}

	private static synchronized void cameraDisconnected(Connection c) {
		for (Cam cam : cams.values())
			if (cam.conn == c)
				cam.conn = null;
		// 观看端断开：通知摄像头停止发送
		for (Integer ssrc : new ArrayList<Integer>(viewers.keySet())) {
			if (viewers.get(ssrc) != c)
				continue;
			String indexcode = ssrcCams.remove(ssrc);
			viewers.remove(ssrc);
			if (isOnline(indexcode)) {
				PreviewStopReq req = new PreviewStopReq();
				req.indexcode = indexcode;
				req.ssrc = ssrc;
				cams.get(indexcode).conn.sendTCP(req);
			}
		}
	}

	// 名字在 PhoneCallData 中补齐到 32 个字符（\0），查找前去掉
	private static String name(String name) {
		return name == null ? null : name.replace("\0", "").trim();
	}

	private static Connection callUser(String name) {
		Connection c = callUsers.get(name(name));
		return c != null && c.isConnected() ? c : null;
	}

	private static List<String> call(String a, String b) {
		List<String> users = Arrays.asList(name(a), name(b));
		Collections.sort(users);
		return users;
	}

	private static void callReceived(Connection c, Object o) {
		synchronized (callUsers) {
			if (o instanceof CallRegisterReq) {
				callUsers.put(name(((CallRegisterReq) o).name), c);
				CallRegisterRsp rsp = new CallRegisterRsp();
				rsp.status = 0;
				rsp.info = "OK";
				c.sendTCP(rsp);
			} else if (o instanceof PhoneCallReq) {
				PhoneCallReq req = (PhoneCallReq) o;
				Connection callee = callUser(req.touser);
				if (callee != null) {
					calls.add(call(req.fromuser, req.touser));
					callee.sendTCP(req);
				} else {
					PhoneCallRsp rsp = new PhoneCallRsp();
					rsp.status = -100;
					rsp.fromuser = req.fromuser;
					rsp.touser = req.touser;
					rsp.msg = "OFFLINE";
					c.sendTCP(rsp);
				}
			} else if (o instanceof PhoneCallRsp) {
				// 被叫的回答送回主叫（fromuser）；拒接、忙时通话结束
				PhoneCallRsp rsp = (PhoneCallRsp) o;
				if (rsp.status != 0)
					calls.remove(call(rsp.fromuser, rsp.touser));
				Connection caller = callUser(rsp.fromuser);
				if (caller != null)
					caller.sendTCP(o);
			} else if (o instanceof PhoneCallData) {
				Connection to = callUser(((PhoneCallData) o).touser);
				if (to != null && to.getTcpWriteBufferSize() < WRITE_BUFFER / 2)
					to.sendTCP(o);
			} else if (o instanceof PhoneCallStopReq) {
				// 挂断通知只送给振铃或已接通的通话的另一方
				PhoneCallStopReq req = (PhoneCallStopReq) o;
				if (!calls.remove(call(req.fromuser, req.touser)))
					return;
				Connection other = callUser(req.touser);
				if (other == null || other == c)
					other = callUser(req.fromuser);
				if (other != null && other != c)
					other.sendTCP(req);
			}
		}
	}
}

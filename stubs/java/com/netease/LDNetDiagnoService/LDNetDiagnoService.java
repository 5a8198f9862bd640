// Stand-in for the NetEase network diagnosis library (com.netease.LDNetDiagnoService.LDNetDiagnoService): on a worker
// thread it logs the app and network facts, resolves the domain, tries a TCP connection only where the domain is a
// loopback address, and says which steps (ping, traceroute) it cannot do; each line and the whole log go to the
// listener on the main thread.
package com.netease.LDNetDiagnoService;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.LDNetDiagnoUtils.LDNetUtil;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class LDNetDiagnoService {

    private final Context context;
    private final String appCode;
    private final String appName;
    private final String appVersion;
    private final String uid;
    private final String deviceId;
    private final String dormain;
    private final LDNetDiagnoListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final StringBuilder log = new StringBuilder();
    private volatile boolean running;
    private boolean useJNICTrace;
    private Thread thread;

    public LDNetDiagnoService(Context context, String theAppCode, String theAppName, String theAppVersion,
                              String theUID, String theDeviceID, String theDormain, String theCarrierName,
                              String theISOCountryCode, String theMobileCountryCode, String theMobileNetCode,
                              LDNetDiagnoListener theListener) {
        this.context = context;
        this.appCode = theAppCode;
        this.appName = theAppName;
        this.appVersion = theAppVersion;
        this.uid = theUID;
        this.deviceId = theDeviceID;
        this.dormain = theDormain;
        this.listener = theListener;
    }

    public void setIfUseJNICTrace(boolean use) {
        useJNICTrace = use;
    }

    public synchronized void startNetDiagnosis() {
        if (running) {
            return;
        }
        running = true;
        log.setLength(0);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                diagnose();
            }
        }, "LDNetDiagno");
        thread.start();
    }

    public synchronized void stopNetDialogsis() {
        running = false;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void diagnose() {
        record("开始诊断...");
        record("应用code:\t" + appCode);
        record("应用名称:\t" + appName);
        record("应用版本:\t" + appVersion);
        record("用户id:\t" + uid);
        record("机器ID:\t" + deviceId);
        record("诊断域名:\t" + dormain);
        record("当前网络类型:\t" + LDNetUtil.getNetWorkType(context));
        record("运营商:\t" + LDNetUtil.getMobileOperator(context));
        InetAddress[] addresses = null;
        if (running) {
            try {
                long begin = System.currentTimeMillis();
                addresses = InetAddress.getAllByName(dormain);
                StringBuilder ips = new StringBuilder();
                for (InetAddress a : addresses) {
                    ips.append(a.getHostAddress()).append(',');
                }
                record("DNS解析结果:\t" + ips + " (" + (System.currentTimeMillis() - begin) + "ms)");
            } catch (Exception e) {
                record("DNS解析失败:\t" + e.getMessage());
            }
        }
        // In this stub, only loopback addresses get a TCP connection to port 80, and every other
        // address is logged as skipped; the NetEase library connects to the resolved addresses.
        if (running && addresses != null) {
            for (InetAddress a : addresses) {
                if (!a.isLoopbackAddress()) {
                    record("TCP连接测试跳过:\t" + a.getHostAddress() + " (只测试本机地址)");
                    continue;
                }
                Socket socket = new Socket();
                try {
                    long begin = System.currentTimeMillis();
                    socket.connect(new InetSocketAddress(a, 80), 2000);
                    record("TCP连接 " + a.getHostAddress() + ":80 成功 (" + (System.currentTimeMillis() - begin) + "ms)");
                } catch (Exception e) {
                    record("TCP连接 " + a.getHostAddress() + ":80 失败: " + e.getMessage());
                } finally {
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // In this stub, ping and traceroute are only logged as not run, while the library runs
        // both. Here useJNICTrace changes just this message, whereas in the library it picks the
        // JNI traceroute.
        if (running) {
            record("ping:\t无法执行 (没有 ping)");
            record("traceroute:\t无法执行 (没有" + (useJNICTrace ? " JNI" : "") + " traceroute)");
        }
        record("诊断结束");
        final String result = log.toString();
        running = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.OnNetDiagnoFinished(result);
                }
            }
        });
    }

    private void record(final String line) {
        log.append(line).append('\n');
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.OnNetDiagnoUpdated(line + "\n");
                }
            }
        });
    }
}

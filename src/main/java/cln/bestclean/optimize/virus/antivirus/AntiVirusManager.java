/*
 * Sends MD5 hashes, file uploads and result ids to a remote file-scanning service, and reports
 * each outcome to the caller's Handler as a Message whose what code tells which path was taken.
 * Each request method that passes its input checks builds a post request and keeps it in a static
 * field. It then runs the request through a callback subclass that parses the body before
 * onResponse casts it. The cancel methods run on a new thread, cancel the stored call if there is
 * one, and always post their own code afterwards. Because the fields are static, a new request of
 * the same kind replaces the stored one, so a cancel reaches only the latest.
 */
package cln.bestclean.optimize.virus.antivirus;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cln.bestclean.optimize.virus.antivirus.entity.MD5Entity;
import cln.bestclean.optimize.virus.antivirus.entity.PostFileResponse;
import cln.bestclean.optimize.virus.antivirus.entity.VirusResponse;
import cln.bestclean.optimize.virus.view.NumberProgressBar;

import okhttp3.Call;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;

public class AntiVirusManager {

    /**
     * Latest call of each kind, kept so the matching cancel method can stop it; null until the
     * first request of that kind.
     */
    private static RequestCall md5ReportCall;
    private static RequestCall uploadCall;
    private static RequestCall textReportCall;

    /**
     * 通过MD5编码请求报告
     */
    public static void requestReport(final Context context, final Handler handler, final MD5Entity entity) {
        // One Message is obtained up front and carries the entity as obj, so whichever callback
        // fires sends it with what set to 100 on error or 200 on success, and the handler gets the
        // same entity back.
        final Message message = handler.obtainMessage();
        message.obj = entity;
        String md5 = entity.getMD5();
        md5ReportCall = OkHttpUtils.post().tag("https://x.threatbook.cn/api/v1/file/report").url("https://x.threatbook.cn/api/v1/file/report").
                addParams("apikey", "YOUR_API_KEY")
                .addParams("resource", md5).build();
        md5ReportCall.execute(new VirusResponseCallback() {

            @Override
            public void onResponse(Object o) {
                handleReportResponse((VirusResponse) o);
            }

            @Override
            public void onError(Call call, Exception e) {
                message.what = 100;
                handler.sendMessage(message);
                e.printStackTrace();
            }

            public void handleReportResponse(VirusResponse response) {
                message.what = 200;
                // The parsed response is stored on the entity itself rather than in obj, so the
                // handler reads it from there.
                entity.setResponse(response);
                handler.sendMessage(message);
            }
        });
    }

    public static void cancelReport(final Handler handler) {

        new Thread() {
            @Override
            public void run() {
                super.run();
                if (md5ReportCall != null) {
                    md5ReportCall.cancel();
                }
                // Sent even when no report call was ever made, so the handler always learns that
                // the cancel finished.
                handler.sendEmptyMessage(300);
            }
        }.start();
    }

    public static void uploadFileForScan(final Handler handler, File file, final NumberProgressBar progressBar) {

        // One-element array so the anonymous callback can update the last percent it saw.
        final int[] curProgressHolder = new int[]{0};
        final Message message = handler.obtainMessage();
        // A null or missing file sends 410 at once, and no request is built.
        if (file == null || !file.exists()) {
            System.out.println("AntiVirusManager.requestPostFileAntivirus------文件不存在");
            message.what = 410;
            handler.sendMessage(message);
            return;
        }

        String fileName = file.getName();
        uploadCall = OkHttpUtils.post().url("https://x.threatbook.cn/api/v1/file/scan").addParams("apikey", "YOUR_API_KEY")
                .addFile("file", fileName, file).build();

        uploadCall.execute(new PostFileResponseCallback() {

            @Override
            public void onResponse(Object o) {
                handleUploadResponse((PostFileResponse) o);
            }

            @Override
            public void onError(Call call, Exception e) {
                System.out.println("AntiVirusManager.requestPostFileAntivirus------错误");
                message.what = 400;
                handler.sendMessage(message);

            }

            @Override
            public void inProgress(float progress) {
                super.inProgress(progress);
                // Converts the fraction to a whole percent and redraws only when it changes; for
                // example 0.996 gives 99, and 1.0 gives 100, which is stored as last seen but
                // shown as 99, so upload progress alone never fills the bar.
                int curProgress = (int) (progress * 100);
                if (curProgressHolder[0] != curProgress) {
                    curProgressHolder[0] = curProgress;
                    if (curProgress == 100) {
                        curProgress = 99;
                    }
                    System.out.println("AntiVirusManager.requestPostFileAntivirus------" + curProgress);
                    progressBar.setProgress(curProgress);
                }

            }


            public void handleUploadResponse(PostFileResponse response) {
                System.out.println("AntiVirusManager.requestPostFileAntivirus------上传成功");
                message.what = 600;
                message.obj = response;
                handler.sendMessage(message);
            }

        });

    }

    public static void cancelScan(final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (uploadCall != null) {
                    uploadCall.cancel();
                }
                handler.sendEmptyMessage(500);
            }
        }.start();
    }

    /**
     * Same as cancelScan, but builds a new Message with the file path as obj, so the handler can
     * tell which file was cancelled.
     */
    public static void cancelScanAndNotify(final Handler handler, final String path) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (uploadCall != null) {
                    uploadCall.cancel();
                }
                Message message = handler.obtainMessage();
                message.obj = path;
                message.what = 500;
                handler.sendMessage(message);
            }
        }.start();
    }

    public static void requestReportByResource(final Handler handler, String resultId, final NumberProgressBar progressBar) {
        final Message message = handler.obtainMessage();
        // An empty or null id sends 710 without any request; otherwise an error sends 700, and a
        // parsed report arrives as obj with 900.
        if (TextUtils.isEmpty(resultId)) {
            message.what = 710;
            handler.sendMessage(message);
            return;
        }
        textReportCall = OkHttpUtils.post().url("https://x.threatbook.cn/api/v1/file/report").
                addParams("apikey", "YOUR_API_KEY").addParams("resource", resultId).build();
        textReportCall.execute(new VirusResponseCallback() {
            @Override
            public void onResponse(Object o) {
                handleTextReportResponse((VirusResponse) o);
            }

            @Override
            public void onError(Call call, Exception e) {
                message.what = 700;
                handler.sendMessage(message);
            }

            @Override
            public void inProgress(float progress) {
                super.inProgress(progress);

            }

            public void handleTextReportResponse(VirusResponse response) {
                System.out.println("response------>" + response);
                message.obj = response;
                message.what = 900;
                handler.sendMessage(message);
            }
        });

    }
}

/*
 * Sends install-status reports for downloaded packages to the server and uses ReportSp to keep
 * what still has to be reported. prepareReportData saves the package ID and target version before
 * installing. On a later run, reportCheck compares the saved version with the running app's
 * version; if they match, it deletes that version's download directory, reports success and clears
 * the saved data. reportCancel and reportDownError report failures, and after a send that counts
 * as done they record the package ID and code so the same pair is not sent again.
 */
package com.youzan.apub.updatelib;

import android.os.Build;
import android.text.TextUtils;

import com.youzan.apub.updatelib.http.BizResponse;
import com.youzan.apub.updatelib.http.Response;
import com.youzan.apub.updatelib.model.ReportMsg;
import com.youzan.apub.updatelib.model.ReportRequest;
import com.youzan.apub.updatelib.util.FileUtils;
import com.youzan.apub.updatelib.util.GsonUtils;
import com.youzan.apub.updatelib.util.VersionFileUtils;

/**
 * 报告状态类，负责在更新前，更新后的状态报告
 */
public class ReportWorker {
    private HttpServer server;
    private UpdateShare share;

    private ReportSp reportSp;

    ReportWorker(HttpServer server, UpdateShare updateShare) {
        this.server = server;
        this.share = updateShare;
        reportSp = new ReportSp(updateShare.getApp());
    }

    //构造报告请求包
    private ReportRequest buildReportRequest(int packageID, int packageReportStatus, String message) {
        ReportRequest request = new ReportRequest();
        // Device type is formatted as BRAND:MODEL, and the SDK version sent is a fixed string.
        return request.setPackageId(packageID)
                .setDeviceToken(share.getDeviceToken().toString())
                .setPackageReportStatus(packageReportStatus)
                .setDeviceType(Build.BRAND + ":" + Build.MODEL)
                .setSystemVersion(Build.VERSION.SDK_INT)
                .setMessage(message)
                .setSdkVersion("1.0.4");
    }

    //避免向服务端重复报告相同的状态
    private boolean isSameRecentFailure(int packageID, int status) {
        int recentVersionID = reportSp.getRecentReportFailedVersionId();
        int recentCode = reportSp.getRecentReportFailedCode();
        // Only the last recorded failure is kept. For example, recording cancel (2) and then
        // download error (3) for package 7 replaces the record, so a later cancel for 7 is sent
        // again.
        return recentVersionID == packageID && recentCode == status;
    }

    //向服务端报告状态
    private boolean sendReport(int packageID, int packageStatus, int code, String msg) {
        // A repeat of the recorded pair counts as success without any network call. The pair
        // compared is packageID and code, not packageStatus.
        if (isSameRecentFailure(packageID, code)) return true;
        ReportMsg message = new ReportMsg(code, msg);
        // The numeric code and the text are serialized together as JSON and sent as the report
        // message.
        ReportRequest request = buildReportRequest(packageID, packageStatus, GsonUtils.INSTANCE.toJson(message));
        Response<BizResponse<Boolean>> response = server.report(request);
        // A transport error returns false. Otherwise success requires that the body has no
        // error_response.
        if (response.getError() != null) {
            return false;
        }
        return response.getSuccessResponse().error_response == null;
    }

    /**
     * 下载后，替换前的预更新状态报告
     *
     * @param pkgId      报告版本更新ID
     * @param newVersion 报告版本更新后的版本号
     */
    public void prepareReportData(int pkgId, String newVersion) {
        reportSp.saveReportData(pkgId, newVersion);
    }

    /**
     * 更新取消状态报告
     *
     * @param packageID 报告包ID
     */
    public void reportCancel(int packageID) {
        // Status 0 with code 2 marks a cancel. The pair is recorded only when the send counts as
        // done, so a failed send can be tried again.
        if (sendReport(packageID, 0, 2, "用户取消更新")) {
            reportSp.saveRecentReportFailedInfo(packageID, 2);
        }
    }

    /**
     * 检测更新状态
     */
    public void reportCheck() {
        String newVersion = reportSp.getPreInstallVersion();
        if (TextUtils.isEmpty(newVersion)) return;
        // Reports only once the running version equals the saved target, meaning the install has
        // taken effect. Otherwise the data stays for a later check.
        if (!newVersion.equals(share.getVersion())) return;
        int packageID = reportSp.getPreInstallPackageId();
        // 0 is both the stored default and the cleared value, so it means nothing is pending.
        if (packageID == 0) return;
        String targetDir = VersionFileUtils.getVersionDir(share.getApp(), newVersion);
        // The downloaded files for the now-running version are removed before reporting.
        if (targetDir != null) {
            FileUtils.deleteDir(targetDir);
        }
        // Status 1 with code 1 reports success. Data is cleared only when the send counts as done,
        // so a failed send is retried on the next check.
        if (sendReport(packageID, 1, 1, "更新成功")) {
            reportSp.clearReportData();
        }
    }

    /**
     * 报告下载出错
     *
     * @param packageID 出错的版本ID
     * @param e         异常
     */
    public void reportDownError(int packageID, Throwable e) {
        // Code 3 marks a download failure, and the exception message is appended to the report
        // text.
        if (sendReport(packageID, 0, 3, String.format("下载失败。%s", e.getMessage()))) {
            reportSp.saveRecentReportFailedInfo(packageID, 3);
        }
    }
}

/*
 * Describes one video, adding a description, poster, orientation flag and loop flag to the
 * inherited player model. validate picks exactly one source: a single url, a list of quality
 * variants in multiURLs, or a videoId with an appId. It clears the sources that were not chosen,
 * so later code sees only one.
 */
package com.lt.plugin.videotx.params;

import android.text.TextUtils;

import com.lt.plugin.IPluginModel;
import com.tencent.liteav.demo.play.SuperPlayerModel;

public class VideoItem
        extends SuperPlayerModel
        implements IPluginModel {

    public String desc;

    public String poster;

    public boolean keepOrientation;

    public boolean loop;

    /**
     * Precedence is url, then multiURLs, then videoId. A non-empty url wins even when the other
     * two are set. Returns null when valid, otherwise a short error message.
     */
    String validate() {
        if (!TextUtils.isEmpty(this.url)) {
            this.videoId = null;
            this.multiURLs = null;

        } else if (this.multiURLs != null) {
            // A present but empty multiURLs list is an error; it does not fall through to videoId.
            if (this.multiURLs.size() == 0) {
                return "multiURLs at least 1 item";
            }

            int i = 0;
            // Each variant needs a non-null entry with both a url and a qualityName; the first bad
            // index is reported, such as "multiURLs[1].url is empty".
            for (final SuperPlayerURL sURL : this.multiURLs) {
                if (sURL == null) {
                    return "multiURLs[" + i + "] is null";
                }
                if (TextUtils.isEmpty(sURL.url)) {
                    return "multiURLs[" + i + "].url is empty";
                }
                if (TextUtils.isEmpty(sURL.qualityName)) {
                    return "multiURLs[" + i + "].qualityName is empty";
                }
                i++;
            }
            // An out-of-range default quality index is reset to the first variant. For example, 2
            // variants with playDefaultIndex 4 becomes 0.
            if (this.playDefaultIndex < 0 || this.playDefaultIndex >= this.multiURLs.size()) {
                this.playDefaultIndex = 0;
            }
            this.videoId = null;

        } else if (this.videoId == null) {
            return "invalid params";

        } else if (this.appId < 0) {
            return "appId required";

        } else if (TextUtils.isEmpty(this.videoId.fileId)) {
            return "videoId.fileId is empty";
        }

        return null;
    }
}

/*
 * Turns a play-info response into a populated VideoInfo and reports the outcome through a
 * VideoInfoCallback, keyed by playId. onResult sorts incoming objects by type. onResponse parses
 * the text and then builds playback URLs from what was parsed: a primary URL from refer URL 0 (or
 * the HLS URL) and backup URLs from the rest. parseVideoInfo handles both an XML form (detected by
 * an "<?xml" marker) and a JSON form. It tags the result with a different mPLType for each, then
 * fixes up the current definition. mergeDefinition and normalizeDefn keep the definition list to
 * at most one entry per "hd" slot as they are fed each format. nodeToXml flattens a DOM subtree
 * into a string and empties that subtree as it goes.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.net.Uri;
import android.net.Uri.Builder;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo.DefnInfo;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.plugin.Logo;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.ParamConverter;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo.HlsNode;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo.ReferFormat;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo.ReferUrl;

import java.io.StringReader;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Acts as the listener that the proxy layer calls with results. It holds no per-request state:
 * everything needed for one play request travels in the playId and the payload, so one instance
 * can serve several requests as long as they share a callback.
 */
public class VideoInfoWrapper implements com.tencent.httpproxy.apiinner.VideoInfoListener {

    /**
     * Receiver of every success and failure; it may be null, and every notification path below
     * checks it before calling, so results are silently dropped when nothing is registered.
     */
    private VideoInfoCallback callback;

    public VideoInfoWrapper(VideoInfoCallback callback) {
        this.callback = callback;
    }

    /**
     * Swaps the receiver; only notifications fired after the assignment reach the new callback,
     * and passing null mutes all later results without any error.
     */
    public void setCallback(VideoInfoCallback callback) {
        this.callback = callback;
    }

    /**
     * Dispatches on the runtime type of the payload: an already-built VideoInfo is forwarded
     * untouched, a String goes through full parsing and URL building in onResponse, and anything
     * else is a failure.
     */
    @Override
    public void onResult(int playId, Object json) {

        // A null payload and an unrecognised type both report code 10006 with an empty message, so
        // a caller cannot tell those two cases apart by code.
        if (json == null) {
            if (callback != null) {
                callback.onFailure(playId, 10006, "");
            }
            return;
        }
        // A ready VideoInfo skips onResponse entirely, so no play URL, backup URLs or query
        // parameters are added to it here; it reaches onSuccess exactly as received.
        if (json instanceof VideoInfo) {
            VideoInfo videoInfo = (VideoInfo) json;
            if (callback != null) {
                callback.onSuccess(playId, videoInfo);
            }
            return;
        } else if (json instanceof String) {
            onResponse(playId, (String) json);
            return;
        }
        if (callback != null) {
            callback.onFailure(playId, 10006, "");
        }
    }

    /**
     * Parses the response text, builds the primary and backup play URLs, stores them on the
     * VideoInfo and reports success; any exception along the way is logged and turned into failure
     * code 40000.
     */
    @Override
    public void onResponse(int playId, String vinfoXml) {
        Logger.log("GetVideoInfoWrapper", 0, 40, "MediaPlayermgr", "playId ==" + playId + "::getvinfo = " + vinfoXml);
        // A null response reports code 0 with a null message, unlike the empty-string message used
        // by the other failure paths in this class.
        if (vinfoXml == null) {
            //返回结果为空
            if (callback != null) {
                callback.onFailure(playId, 0, null);
            }
            return;
        }
        // Starts empty so the variable is defined even when the try block throws before the
        // builder produces a string.
        String url = "";
        try {
            // parseVideoInfo returns null when its own parse fails; the isHls call on the next
            // line then throws, and the catch below converts that into failure 40000.
            VideoInfo videoInfo = parseVideoInfo(vinfoXml);
            Builder builder;
            String[] referUrls;
            // The two branches differ in how the base URI is formed and which query parameters it
            // gets; both then receive the shared sdtfrom and guid parameters after the if/else.
            if (videoInfo.isHls()) {
                Uri uri = Uri.parse(videoInfo.getHlsUrl());
                builder = uri.buildUpon();

                // Refer URL 0 must exist and carry an hls node here, because both are dereferenced
                // without a null check; if either is missing the call throws and the request ends
                // in failure 40000.
                String hlskeyRootKey = videoInfo.getReferUrls().get(0).getHlsNode().getHlsKey();
                // A blank key and the literal text "empty" are treated alike: hlskey is still
                // appended but with an empty value, so the built URL carries "hlskey=" rather than
                // omitting the parameter.
                if (TextUtils.isEmpty(hlskeyRootKey) || "empty".equals(hlskeyRootKey)) {
                    builder.appendQueryParameter("hlskey", "");
                } else {
                    builder.appendQueryParameter("hlskey", videoInfo.getReferUrls().get(0).getHlsNode().getHlsKey());
                }

            } else {
                // Base URL and file name are joined by plain string concatenation, so any
                // separating slash must already be present at the end of the base URL or the start
                // of the file name.
                Uri uri = Uri.parse(videoInfo.getBaseUrl() + videoInfo.getFileName());
                builder = uri.buildUpon();
                builder.appendQueryParameter("platform", DecoderSelector.getPlayerUid());
                builder.appendQueryParameter("br", videoInfo.getBitrate());
                // fmt carries the short definition name, e.g. "hd" when the response marked no
                // format as selected, because parseVideoInfo installs a default "hd" definition in
                // that case.
                builder.appendQueryParameter("fmt", videoInfo.getCurDefinition() == null ? "" : videoInfo.getCurDefinition().getmDefn());
                builder.appendQueryParameter("vkey", videoInfo.getVkey());
                builder.appendQueryParameter("level", videoInfo.getLevel());
                // sha is the only optional parameter in this branch; an empty or null value leaves
                // it out, while platform, br, fmt, vkey and level are appended even when their
                // values are empty.
                if (!TextUtils.isEmpty(videoInfo.getSha())) {
                    builder.appendQueryParameter("sha", videoInfo.getSha());
                }
            }
            // Appended after both branches so the primary URL and, in buildBackupUrls, every
            // backup URL end with the same two identifying parameters in the same order.
            builder.appendQueryParameter("sdtfrom", DecoderSelector.getPlayerGuid());
            builder.appendQueryParameter("guid", TencentVideo.getStaGuid());
            url = builder.toString();
            // Backups come from refer URLs 1 onward; index 0 has already been used for the primary
            // URL, so the two never duplicate each other.
            referUrls = buildBackupUrls(videoInfo);
            // Both URL fields are set before onSuccess runs, so the callback can read them
            // straight from the VideoInfo it receives.
            videoInfo.setPlayUrl(url);
            videoInfo.setBackupUrls(referUrls);
            if (callback != null) {
                callback.onSuccess(playId, videoInfo);
            }
            return;
        } catch (Exception e) {
            // The exception text is logged together with the full stack trace; the method then
            // falls through to the 40000 failure below, because the success path has already
            // returned.
            Logger.log("GetVideoInfoWrapper", 0, 40, "MediaPlayermgr", "isNeedRemove " + e.toString());
            Logger.logException("MediaPlayermgr", e);
        }
        // Reached only after a caught exception, since every non-failing path returns earlier; it
        // is the single source of code 40000 in this class.
        if (callback != null) {
            callback.onFailure(playId, 40000, "");
        }
    }

    /**
     * Forwards an error raised upstream unchanged: the same errorcode and message go to the
     * callback after logging, with no parsing or remapping.
     */
    @Override
    public void onError(int playId, int errorcode, String retMsg) {
        Logger.log("GetVideoInfoWrapper", 0, 40, "MediaPlayermgr", "vinfoXml == ", retMsg);

        if (callback != null) {
            callback.onFailure(playId, errorcode, retMsg);
        }
    }

    /**
     * Mirrors the primary URL construction in onResponse for each refer URL after the first,
     * producing one backup URL per extra refer URL in list order.
     */
    private String[] buildBackupUrls(VideoInfo videoInfo) {
        // The array is one shorter than the refer list, so with three refer URLs it holds two
        // backups built from indexes 1 and 2; the method expects at least one refer URL to be
        // present.
        String[] referUrls = new String[videoInfo.getReferUrls().size() - 1];

        for (int i = 1; i < videoInfo.getReferUrls().size(); i++) {

            Builder builder;
            // The HLS choice comes from the VideoInfo as a whole, not from each refer URL, so
            // every backup follows the same form as the primary URL.
            if (videoInfo.isHls()) {
                // An HLS backup is the refer URL followed directly by its hls node's pt value;
                // with no hls node the bare refer URL is used as is.
                String referUrl = videoInfo.getReferUrls().get(i).getUrl();
                if (videoInfo.getReferUrls().get(i).getHlsNode() != null) {
                    referUrl += videoInfo.getReferUrls().get(i).getHlsNode().getPt();
                }
                Uri uriRefer = Uri.parse(referUrl);
                builder = uriRefer.buildUpon();
                // Unlike the primary URL, a missing hls node is tolerated here and yields an empty
                // hlskey parameter instead of an exception.
                String hlskeyRootKey = videoInfo.getReferUrls().get(i).getHlsNode() == null ? "" : videoInfo.getReferUrls().get(i).getHlsNode().getHlsKey();
                if (TextUtils.isEmpty(hlskeyRootKey) || "empty".equals(hlskeyRootKey)) {
                    builder.appendQueryParameter("hlskey", "");
                } else {
                    builder.appendQueryParameter("hlskey", videoInfo.getReferUrls().get(i).getHlsNode().getHlsKey());
                }
            } else {
                // Non-HLS backups swap the base URL for the refer URL's own url but reuse the same
                // file name and the same media parameters as the primary URL.
                Uri uriRefer = Uri.parse(videoInfo.getReferUrls().get(i).getUrl() + videoInfo.getFileName());
                builder = uriRefer.buildUpon();
                builder.appendQueryParameter("platform", DecoderSelector.getPlayerUid());
                builder.appendQueryParameter("br", videoInfo.getBitrate());
                builder.appendQueryParameter("fmt", videoInfo.getCurDefinition() == null ? "" : videoInfo.getCurDefinition().getmDefn());
                builder.appendQueryParameter("vkey", videoInfo.getVkey());
                builder.appendQueryParameter("level", videoInfo.getLevel());
                if (!TextUtils.isEmpty(videoInfo.getSha())) {
                    builder.appendQueryParameter("sha", videoInfo.getSha());
                }
            }
            // Same trailing parameters as the primary URL, appended in the same order.
            builder.appendQueryParameter("sdtfrom", DecoderSelector.getPlayerGuid());
            builder.appendQueryParameter("guid", TencentVideo.getStaGuid());

            String referUrl = builder.toString();
            // Shifts by one so refer URL i lands in slot i-1; for example refer index 1 fills slot
            // 0.
            referUrls[i - 1] = referUrl;
        }
        return referUrls;
    }

    /**
     * Builds a VideoInfo from either XML or JSON text. Any exception during parsing makes it
     * return null; otherwise the result is guaranteed a current definition and a definition list.
     */
    private VideoInfo parseVideoInfo(String vinfoXml) {
        VideoInfo videoInfo = new VideoInfo();
        // The raw text is kept on the object, but only a non-null result is returned, so it is
        // lost when parsing fails.
        videoInfo.setResponse(vinfoXml);

        // Null or empty text skips parsing altogether; the defaults applied after the try block
        // still produce a VideoInfo holding only a default "hd" definition.
        if (!TextUtils.isEmpty(vinfoXml)) {
            try {
                // Format detection is a plain substring test, so "<?xml" anywhere in the text
                // selects the XML path; everything else is handed to the JSON parser, which throws
                // on non-JSON text.
                if (vinfoXml.contains("<?xml")) {
                    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = builderFactory.newDocumentBuilder();
                    Document document = builder.parse(new InputSource(new StringReader(vinfoXml)));
                    // Each fi element describes one available format; it yields a DefnInfo for the
                    // definition list and a ReferFormat for the format list.
                    NodeList nodeList = document.getElementsByTagName("fi");
                    // The per-format locals are re-initialised for each fi, so a format that omits
                    // a child element gets the default value rather than the previous format's
                    // value.
                    for (int fi_i = 0; fi_i < nodeList.getLength(); fi_i++) {
                        NodeList childList = nodeList.item(fi_i).getChildNodes();
                        String id = "";
                        int sl = 0;
                        int vip = 0;
                        String name = "";
                        long size = 0;
                        String cname = "";
                        for (int i = 0; i < childList.getLength(); i++) {
                            // Child tags are matched case-insensitively, and only direct children
                            // of fi are read.
                            if (childList.item(i).getNodeName().equalsIgnoreCase("name")) { //清晰度
                                name = childList.item(i).getTextContent();
                            } else if (childList.item(i).getNodeName().equalsIgnoreCase("br")) {
//bitrate
                            } else if (childList.item(i).getNodeName().equalsIgnoreCase("id")) {
                                id = childList.item(i).getTextContent();
                            } else if (childList.item(i).getNodeName().equalsIgnoreCase("sl")) {
                                sl = ParamConverter.parseInt(childList.item(i).getTextContent(), 0);
                            } else if (childList.item(i).getNodeName().equalsIgnoreCase("cname")) {
                                cname = childList.item(i).getTextContent();
                            } else if (childList.item(i).getNodeName().equalsIgnoreCase("lmt")) {
                                // Any nonzero lmt value is collapsed to 1, so "3" or "-1" both
                                // give vip 1 and only a parse result of 0 leaves vip at 0.
                                vip = ParamConverter.parseInt(childList.item(i).getTextContent(), 0);
                                if (vip != 0)
                                    vip = 1;
                            } else if (childList.item(i).getNodeName().equalsIgnoreCase("fs")) {
                                // Stored as a long so that file sizes above the int range survive.
                                size = ParamConverter.parseLong(childList.item(i).getTextContent(), 0l);
                            }
                        }

                        DefnInfo defnInfo = new DefnInfo();
                        defnInfo.setmDefn(name);
                        defnInfo.setVip(vip);
                        // id is kept as text while the children are scanned and converted here,
                        // with 0 as the fallback argument.
                        defnInfo.setmDefnId(ParamConverter.parseInt(id, 0));
                        defnInfo.setFileSize(size);
                        // A non-empty cname is decoded and used as the display name; otherwise a
                        // name is looked up from DefnNames using the short name.
                        if (!TextUtils.isEmpty(cname))
                            defnInfo.setmDefnName(ParamConverter.decode(cname));
                        else
                            defnInfo.setmDefnName(DefnNames.getDefnName(name));
                        // The format with sl equal to 1 becomes current; if several carry sl 1,
                        // the last one wins.
                        if (sl == 1) {
                            videoInfo.setCurDefinition(defnInfo);
                            videoInfo.setCurDefinition(defnInfo);
                        }

                        // mergeDefinition normalises the DefnInfo in place, so when this format
                        // was just made current, the current definition is normalised too, being
                        // the same object.
                        videoInfo = mergeDefinition(videoInfo, defnInfo);

                        // A ReferFormat is recorded for every fi, including formats that
                        // mergeDefinition kept out of the definition list, so the two lists can
                        // differ in length.
                        ReferFormat referFormat = new ReferFormat();

                        referFormat.setId(ParamConverter.parseInt(id, 0));
                        if (!TextUtils.isEmpty(cname))
                            referFormat.setDefnName(ParamConverter.decode(cname));
                        else
                            referFormat.setDefnName(DefnNames.getDefnName(name));
                        referFormat.setName(name);
                        referFormat.setSl(sl);
                        referFormat.setVip(vip);

                        videoInfo.addReferFormat(referFormat);
                    }

                    // Reads the first child node of the first dltype element; an empty dltype
                    // element has no child, which throws and makes the whole parse return null.
                    nodeList = document.getElementsByTagName("dltype");
                    if (nodeList.getLength() > 0) {
                        videoInfo.setDlType(ParamConverter.parseInt(nodeList.item(0).getFirstChild().getNodeValue(), 0));
                    }
                    // cl elements are processed after dltype, so a positive fc overrides whatever
                    // dltype value was read above.
                    nodeList = document.getElementsByTagName("cl");
                    for (int cl_i = 0; cl_i < nodeList.getLength(); cl_i++) {
                        NodeList childList = nodeList.item(cl_i).getChildNodes();
                        for (int i = 0; i < childList.getLength(); i++) {
                            // Sets dlType to 4 when fc parses above 0.
                            if (childList.item(i).getNodeName().equalsIgnoreCase("fc")) {
                                if (ParamConverter.parseInt(childList.item(i).getTextContent(), 0) > 0) {
                                    videoInfo.setDlType(4);
                                }
                            } else if (childList.item(i).getNodeName().equalsIgnoreCase("ci")) {
                                // Each ci child becomes one Section with duration, size and keyid;
                                // unlike the JSON path, sections are added here whether or not fc
                                // is positive.
                                NodeList section_list = childList.item(i).getChildNodes();
                                VideoInfo.Section section = new VideoInfo.Section();
                                for (int j = 0; j < section_list.getLength(); j++) {
                                    if (section_list.item(j).getNodeName().equalsIgnoreCase("cd")) {
                                        section.setDuration(ParamConverter.parseDouble(section_list.item(j).getTextContent(), 0.0));
                                    } else if (section_list.item(j).getNodeName().equalsIgnoreCase("cs")) {
                                        section.setSize(ParamConverter.parseInt(section_list.item(j).getTextContent(), 0));
                                    } else if (section_list.item(j).getNodeName().equalsIgnoreCase("idx")) {
                                    } else if (section_list.item(j).getNodeName().equalsIgnoreCase("keyid")) {
                                        section.setKeyId(section_list.item(j).getTextContent());
                                    }
                                }
                                // Sections are appended in document order, which is the order they
                                // keep in the VideoInfo.
                                videoInfo.addSection(section);
                            }
                        }
                    }
                    // Fields from every vi element are applied in turn, so with several vi
                    // elements the later ones overwrite the earlier ones. The pl child is stored
                    // through nodeToXml, which empties that element while serialising it.
                    nodeList = document.getElementsByTagName("vi");
                    for (int vi_i = 0; vi_i < nodeList.getLength(); vi_i++) {
                        NodeList childList = nodeList.item(vi_i).getChildNodes();
                        for (int i = 0; i < childList.getLength(); i++) {
                            if (childList.item(i).getNodeName().equalsIgnoreCase("dm")) {
                                videoInfo.setDanmuState(ParamConverter.parseInt(childList.item(i).getTextContent(), 0));
                            } else if (childList.item(i).getNodeName().equalsIgnoreCase("ch"))
                                videoInfo.setPayCh(ParamConverter.parseInt(childList.item(i).getTextContent(), 0));

                            else if (childList.item(i).getNodeName().equalsIgnoreCase("st"))
                                videoInfo.setSt(ParamConverter.parseInt(childList.item(i).getTextContent(), 0));

                            else if (childList.item(i).getNodeName().equalsIgnoreCase("td"))
                                videoInfo.setDuration((int) ParamConverter.parseDouble(childList.item(i).getTextContent(), 0d));

                            else if (childList.item(i).getNodeName().equalsIgnoreCase("fs"))
                                videoInfo.setFileSize(ParamConverter.parseLong(childList.item(i).getTextContent(), 0l));

                            else if (childList.item(i).getNodeName().equalsIgnoreCase("ti"))
                                videoInfo.setmTitle(childList.item(i).getTextContent());

                            else if (childList.item(i).getNodeName().equalsIgnoreCase("targetid"))
                                videoInfo.setTargetId(childList.item(i).getTextContent());

                            else if (childList.item(i).getNodeName().equalsIgnoreCase("pl"))
                                videoInfo.setmPLString(nodeToXml(childList.item(i)));

                            else if (childList.item(i).getNodeName().equalsIgnoreCase("lnk"))
                                videoInfo.setmLnk(childList.item(i).getTextContent());

                            else if (childList.item(i).getNodeName().equalsIgnoreCase("drm"))
                                videoInfo.setDrm(ParamConverter.parseInt(childList.item(i).getTextContent(), 0));

                            else if (childList.item(i).getNodeName().equalsIgnoreCase("enc"))
                                videoInfo.setEnc(ParamConverter.parseInt(childList.item(i).getTextContent(), 0));

                            else if (childList.item(i).getNodeName().equalsIgnoreCase("hevc")) {
                                // Any nonzero hevc value counts as true; for example "2" enables
                                // it and "0" disables it.
                                int hevc = ParamConverter.parseInt(childList.item(i).getTextContent(), 0);
                                if (hevc == 0)
                                    videoInfo.setIsHevc(false);
                                else
                                    videoInfo.setIsHevc(true);
                            } else if (childList.item(i).getNodeName().equalsIgnoreCase("fn"))
                                videoInfo.setFileName(childList.item(i).getTextContent());
                            else if (childList.item(i).getNodeName().equalsIgnoreCase("iflag"))
                                videoInfo.setIflag(ParamConverter.parseInt(childList.item(i).getTextContent(), 0));
                            else if(childList.item(i).getNodeName().equalsIgnoreCase("base")){
                                // base only records whether text is present; its content is not
                                // stored.
                                videoInfo.setHasBase(!childList.item(i).getTextContent().isEmpty());
                            } else if (childList.item(i).getNodeName().equalsIgnoreCase("vw"))
                                videoInfo.setVideoWidth(ParamConverter.parseInt(childList.item(i).getTextContent(), 0));
                            else if (childList.item(i).getNodeName().equalsIgnoreCase("vh"))
                                videoInfo.setVideoHeight(ParamConverter.parseInt(childList.item(i).getTextContent(), 0));
                            else if (childList.item(i).getNodeName().equalsIgnoreCase("vid"))
                                videoInfo.setVid(childList.item(i).getTextContent());
                        }
                    }
                    // mPLType 2 marks a result parsed from XML; the JSON path sets 1.
                    videoInfo.setmPLType(2);

                    // Each wi element becomes a Logo added in document order.
                    nodeList = document.getElementsByTagName("wi");
                    for (int wi_i = 0; wi_i < nodeList.getLength(); wi_i++) {
                        NodeList childList = nodeList.item(wi_i).getChildNodes();

                        Logo logo = new Logo();
                        for (int i = 0; i < childList.getLength(); i++) {

                            // These are independent if tests rather than an else-if chain, so each
                            // child is compared against every tag name; the outcome is the same
                            // because a node has exactly one name.
                            if (childList.item(i).getNodeName().equalsIgnoreCase("y"))
                                logo.setY(ParamConverter.parseInt(childList.item(i).getTextContent(), 0));

                            if (childList.item(i).getNodeName().equalsIgnoreCase("x"))
                                logo.setX(ParamConverter.parseInt(childList.item(i).getTextContent(), 0));

                            if (childList.item(i).getNodeName().equalsIgnoreCase("w"))
                                logo.setWidth(ParamConverter.parseInt(childList.item(i).getTextContent(), 0));

                            if (childList.item(i).getNodeName().equalsIgnoreCase("h"))
                                logo.setHeight(ParamConverter.parseInt(childList.item(i).getTextContent(), 0));

                            if (childList.item(i).getNodeName().equalsIgnoreCase("id"))
                                logo.setId(ParamConverter.parseInt(childList.item(i).getTextContent(), 0));

                            if (childList.item(i).getNodeName().equalsIgnoreCase("a"))
                                logo.setAlpha(ParamConverter.parseInt(childList.item(i).getTextContent(), 0));

                            if (childList.item(i).getNodeName().equalsIgnoreCase("md5"))
                                logo.setMd5(childList.item(i).getTextContent());

                            if (childList.item(i).getNodeName().equalsIgnoreCase("url"))
                                logo.setUrl(childList.item(i).getTextContent());

                            if (childList.item(i).getNodeName().equalsIgnoreCase("surl"))
                                logo.setSurl(childList.item(i).getTextContent());
                        }
                        // Every parsed logo is marked shown; the response carries no per-logo show
                        // flag on this path.
                        logo.setShow(true);
                        videoInfo.addLogo(logo);
                    }
                    // The position of a ui element in the document becomes its refer URL index,
                    // and onResponse treats index 0 as the primary URL.
                    nodeList = document.getElementsByTagName("ui");
                    for (int ui_i = 0; ui_i < nodeList.getLength(); ui_i++) {
                        NodeList childList = nodeList.item(ui_i).getChildNodes();
                        // A fresh ReferUrl per ui means a ui with no url child still occupies its
                        // index, holding an unset url.
                        ReferUrl url = new ReferUrl();
                        for (int i = 0; i < childList.getLength(); i++) {
                            if (childList.item(i).getNodeName().equalsIgnoreCase("dt"))
                                url.setDt(ParamConverter.parseInt(childList.item(i).getTextContent(), 0));

                            if (childList.item(i).getNodeName().equalsIgnoreCase("dtc"))
                                url.setDtc(ParamConverter.parseInt(childList.item(i).getTextContent(), 0));

                            if (childList.item(i).getNodeName().equalsIgnoreCase("url")) {
                                url.setUrl(childList.item(i).getTextContent());

                                // Host extraction happens only when hardware decoding was
                                // requested; otherwise no download host items are recorded.
                                if (DecoderSelector.hwDecodeRequested) {
                                    String regex = childList.item(i).getTextContent();
                                    Pattern p = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+");
                                    if (regex != null && !TextUtils.isEmpty(regex)) {
                                        Matcher matcher = p.matcher(regex);
                                        if (matcher.find() && matcher.group() != null) {
                                            String domain = matcher.group();
                                            // The host is stored under the same index as its
                                            // ReferUrl, keeping hosts and refer URLs aligned.
                                            videoInfo.addVideoDownloadHostItem(ui_i, domain);
                                        }
                                    }
                                }
                            }

                            if (childList.item(i).getNodeName().equalsIgnoreCase("vt"))
                                url.setVt(ParamConverter.parseInt(childList.item(i).getTextContent(), 0));

                            if (childList.item(i).getNodeName().equalsIgnoreCase("path"))
                                url.setPath(childList.item(i).getTextContent());

                            if (childList.item(i).getNodeName().equalsIgnoreCase("spip"))
                                url.setSpip(childList.item(i).getTextContent());

                            if (childList.item(i).getNodeName().equalsIgnoreCase("spport"))
                                url.setSpport(ParamConverter.parseInt(childList.item(i).getTextContent(), 0));

                            // Only the pt, st, hk and stype children of hls are read; hk becomes
                            // the key that onResponse and buildBackupUrls append as hlskey.
                            if (childList.item(i).getNodeName().equalsIgnoreCase("hls")) {
                                NodeList childList_HLS = childList.item(i).getChildNodes();
                                HlsNode hlsNode = new HlsNode();
                                for (int j = 0; j < childList_HLS.getLength(); j++) {
                                    if (childList_HLS.item(j).getNodeName().equalsIgnoreCase("pt")) {
                                        hlsNode.setPt(childList_HLS.item(j).getTextContent());
                                    }
                                    if (childList_HLS.item(j).getNodeName().equalsIgnoreCase("st")) {
                                        hlsNode.setSt(ParamConverter.parseInt(childList_HLS.item(j).getTextContent(), 0));
                                    }
                                    if (childList_HLS.item(j).getNodeName().equalsIgnoreCase("hk")) {
                                        hlsNode.setHlsKey(childList_HLS.item(j).getTextContent());
                                    }
                                    if (childList_HLS.item(j).getNodeName().equalsIgnoreCase("stype")) {
                                        hlsNode.setStype(childList_HLS.item(j).getTextContent());
                                    }
                                }
                                url.setHlsNode(hlsNode);
                            }
                        }
                        // Added at an explicit index equal to the ui element's position in the
                        // document.
                        videoInfo.addReferUrl(ui_i, url);
                    }

                    // As with dltype, the first exem element must have a child node or the parse
                    // throws and returns null.
                    nodeList = document.getElementsByTagName("exem");
                    if (nodeList.getLength() > 0) {
                        videoInfo.setmExem(ParamConverter.parseInt(nodeList.item(0).getFirstChild().getNodeValue(), 0));
                    }

                    // The preview time is derived from st and exem: st 2 allows the full duration;
                    // st 8 or a positive exem uses the preview element; any other value again
                    // allows the full duration.
                    if (2 == videoInfo.getSt()) {
                        videoInfo.setPrePlayTime(videoInfo.getDuration());
                    } else if (8 == videoInfo.getSt() || videoInfo.getmExem() > 0) {
                        // When no preview element exists in this case, prePlayTime is left
                        // untouched rather than set to the duration.
                        nodeList = document.getElementsByTagName("preview");
                        if (nodeList.getLength() > 0) {
                            String preview = nodeList.item(0).getFirstChild().getNodeValue();
                            // 300 is the fallback argument used when the preview text does not
                            // parse as a number.
                            videoInfo.setPrePlayTime(ParamConverter.parseInt(preview, 300));
                        }
                    } else {
                        videoInfo.setPrePlayTime(videoInfo.getDuration());
                    }

                    // Only the first li element is read; both the empty list and an li with no
                    // children leave the logo fields unset.
                    nodeList = document.getElementsByTagName("li");
                    if (null == nodeList || nodeList.getLength() < 1) {

                    } else {
                        NodeList tmpNodeList = nodeList.item(0).getChildNodes();
                        if (null == tmpNodeList || tmpNodeList.getLength() <= 0) {

                        } else {
                            for (int i = 0; i < tmpNodeList.getLength(); i++) {
                                if (tmpNodeList.item(i).getNodeName().equalsIgnoreCase("h")) {
                                    videoInfo.setLogoHeight(ParamConverter.parseInt(tmpNodeList.item(i).getTextContent(), 0));
                                } else if (tmpNodeList.item(i).getNodeName().equalsIgnoreCase("w")) {
                                    videoInfo.setLogoWidth(ParamConverter.parseInt(tmpNodeList.item(i).getTextContent(), 0));
                                } else if (tmpNodeList.item(i).getNodeName().equalsIgnoreCase("x")) {
                                    videoInfo.setLogoX(ParamConverter.parseInt(tmpNodeList.item(i).getTextContent(), 0));
                                } else if (tmpNodeList.item(i).getNodeName().equalsIgnoreCase("y")) {
                                    videoInfo.setLogoY(ParamConverter.parseInt(tmpNodeList.item(i).getTextContent(), 0));
                                } else if (tmpNodeList.item(i).getNodeName().equalsIgnoreCase("show")) {
                                    // Any nonzero show value makes the logo visible.
                                    int show = ParamConverter.parseInt(tmpNodeList.item(i).getTextContent(), 0);
                                    if (show == 0) {
                                        videoInfo.setLogoShow(false);
                                    } else {
                                        videoInfo.setLogoShow(true);
                                    }
                                }
                            }
                        }
                    }

                    if (DecoderSelector.hwDecodeRequested) {
                        nodeList = document.getElementsByTagName("dltype");
                        if (null != nodeList && nodeList.getLength() >= 1) {
                            int dlType = ParamConverter.parseInt(nodeList.item(0).getTextContent(), 0);
                            if (3 == dlType) {
                                nodeList = document.getElementsByTagName("ui");
                                if (null != nodeList && nodeList.getLength() >= 1) {
                                    NodeList tmpNodeList = nodeList.item(0).getChildNodes();
                                    String url = "";
                                    String hlsKey = "";
                                    for (int i = 0; i < tmpNodeList.getLength(); i++) {
                                        if (tmpNodeList.item(i).getNodeName().equalsIgnoreCase("url")) {
                                            url = tmpNodeList.item(i).getTextContent();
                                        } else if (tmpNodeList.item(i).getNodeName().equalsIgnoreCase("hls")) {
                                            NodeList tmpNodeListHls = tmpNodeList.item(i).getChildNodes();
                                            if (null != tmpNodeListHls && tmpNodeListHls.getLength() >= 1) {
                                                for (int m = 0; m < tmpNodeListHls.getLength(); m++) {
                                                    if (tmpNodeListHls.item(m).getNodeName().equalsIgnoreCase("hk")) {
                                                        hlsKey = tmpNodeListHls.item(m).getTextContent();
                                                    } else if (tmpNodeListHls.item(m).getNodeName().equalsIgnoreCase("pt")) {
                                                        url = tmpNodeListHls.item(m).getTextContent();
                                                    }
                                                }
                                            }
                                        }
                                    }


                                }
                            }
                        }

                        // The first ip element's text is stored as the WAN IP, but only when
                        // hardware decoding was requested.
                        nodeList = document.getElementsByTagName("ip");
                        if (null != nodeList && nodeList.getLength() > 0) {
                            String wanIP = nodeList.item(0).getTextContent();
                            videoInfo.setWanIP(wanIP);
                        }
                    }
                } else {
                    // Unlike the XML path, the JSON path reads the required keys with getString,
                    // getInt and getJSONObject, which throw when a key is missing, so a missing
                    // key makes the whole parse return null.
                    JSONObject jsonObject = new JSONObject(vinfoXml);
                    // Nothing is parsed unless s equals "o"; any other value returns a VideoInfo
                    // that holds only the response text and the default "hd" definition applied
                    // afterwards.
                    if ("o".equals(jsonObject.getString("s"))) {
                        String name = "";
                        String cname = "";
                        int vip = 0;
                        int id = 0;
                        long fs = 0;
                        int sl = 0;
                        ReferFormat referFormat = null;
                        // fl.fi must be present as an array, or the parse fails.
                        JSONArray jsonArrayfl = jsonObject.getJSONObject("fl").getJSONArray("fi");
                        for (int i = 0; i < jsonArrayfl.length(); i++) {
                            DefnInfo defnInfo = new DefnInfo();
                            // Only cname, vip and sl are reset on each pass; name, id and fs are
                            // declared outside the loop, so a format lacking one of those keys
                            // inherits the previous format's value.
                            cname = "";
                            vip = 0;
                            sl = 0;
                            if (jsonArrayfl.getJSONObject(i).has("name"))
                                name = jsonArrayfl.getJSONObject(i).optString("name");
                            if (jsonArrayfl.getJSONObject(i).has("cname"))
                                cname = jsonArrayfl.getJSONObject(i).optString("cname");

                            if (jsonArrayfl.getJSONObject(i).has("id"))
                                id = jsonArrayfl.getJSONObject(i).optInt("id");
                            // Any nonzero lmt value is collapsed to 1, the same as on the XML
                            // path.
                            if (jsonArrayfl.getJSONObject(i).has("lmt")) {
                                vip = jsonArrayfl.getJSONObject(i).optInt("lmt");
                                if (0 != vip) {
                                    vip = 1;
                                }
                            }

                            if (jsonArrayfl.getJSONObject(i).has("fs"))
                                fs = jsonArrayfl.getJSONObject(i).optLong("fs");

                            defnInfo.setmDefn(name);
                            defnInfo.setVip(vip);
                            defnInfo.setmDefnId(id);
                            defnInfo.setFileSize(fs);

                            if (!TextUtils.isEmpty(cname))
                                defnInfo.setmDefnName(ParamConverter.decode(cname));
                            else
                                defnInfo.setmDefnName(DefnNames.getDefnName(name));

                            // sl is read after the DefnInfo fields are filled, so a format with sl
                            // 1 becomes current with its complete data.
                            if (jsonArrayfl.getJSONObject(i).has("sl"))
                                sl = jsonArrayfl.getJSONObject(i).optInt("sl");
                            if (sl == 1) {
                                videoInfo.setCurDefinition(defnInfo);
                            }

                            // As on the XML path, merging normalises the same object that may
                            // already be current.
                            videoInfo = mergeDefinition(videoInfo, defnInfo);

                            // A ReferFormat is recorded for every entry, whether or not it was
                            // merged into the definition list.
                            referFormat = new ReferFormat();
                            referFormat.setId(id);
                            if (!TextUtils.isEmpty(cname))
                                referFormat.setDefnName(ParamConverter.decode(cname));
                            else
                                referFormat.setDefnName(DefnNames.getDefnName(name));
                            referFormat.setName(name);
                            referFormat.setSl(sl);
                            referFormat.setVip(vip);

                            videoInfo.addReferFormat(referFormat);
                        }

                        // dltype is mandatory here; it is set before cl is examined, so a positive
                        // fc later replaces it with 4.
                        int dltype = jsonObject.getInt("dltype");
                        videoInfo.setDlType(dltype);

                        // When hardware decoding was requested, the ip key becomes mandatory and a
                        // missing one fails the parse.
                        if (DecoderSelector.hwDecodeRequested) {
                            String wanIP = jsonObject.getString("ip");
                            videoInfo.setWanIP(wanIP);
                        }

                        // Only the first vi entry is read; an empty array skips all per-video
                        // fields, including refer URLs, logos and the logo box.
                        JSONArray jsonArray = jsonObject.getJSONObject("vl").getJSONArray("vi");
                        if (jsonArray.length() > 0) {

                            // Keys are applied only when present, so absent ones leave the
                            // VideoInfo's existing values in place.
                            JSONObject aJSONObject = jsonArray.getJSONObject(0);
                            if (aJSONObject.has("br"))
                                videoInfo.setBitrate(aJSONObject.optString("br"));

                            if (aJSONObject.has("iflag"))
                                videoInfo.setIflag(aJSONObject.optInt("iflag"));

                            if (aJSONObject.has("td"))
                                videoInfo.setDuration(aJSONObject.optInt("td"));

                            if (aJSONObject.has("vw"))
                                videoInfo.setVideoWidth(aJSONObject.optInt("vw"));
                            if (aJSONObject.has("vh"))
                                videoInfo.setVideoHeight(aJSONObject.optInt("vh"));
                            if (aJSONObject.has("vid"))
                                videoInfo.setVid(aJSONObject.getString("vid"));
                            if (aJSONObject.has("fs"))
                                videoInfo.setFileSize(aJSONObject.optLong("fs"));
                            if (aJSONObject.has("ch"))
                                videoInfo.setPayCh(aJSONObject.optInt("ch"));
                            if (aJSONObject.has("st"))
                                videoInfo.setSt(aJSONObject.optInt("st"));
                            if (aJSONObject.has("type")) {
                                int type = aJSONObject.optInt("type");
                                videoInfo.setType(type);
                            }
                            if (aJSONObject.has("drm"))
                                videoInfo.setDrm(aJSONObject.optInt("drm"));
                            if (aJSONObject.has("enc"))
                                videoInfo.setEnc(aJSONObject.optInt("enc"));
                            if (aJSONObject.has("token")) {
                                videoInfo.setToken(aJSONObject.optString("token"));
                            }
                            // fvkey, fsha and level are what onResponse later appends as the vkey,
                            // sha and level query parameters.
                            if (aJSONObject.has("fvkey")) {
                                videoInfo.setVkey(aJSONObject.optString("fvkey"));
                            }
                            if (aJSONObject.has("fsha")) {
                                videoInfo.setSha(aJSONObject.optString("fsha"));
                            }
                            if (aJSONObject.has("level")) {
                                videoInfo.setLevel(aJSONObject.optString("level"));
                            }

                            if (aJSONObject.has("sp")) {
                                videoInfo.setSp(aJSONObject.optString("sp"));
                            }
                            if (aJSONObject.has("videotype")) {
                                int videotype = aJSONObject.optInt("videotype");
                                videoInfo.setVideoType(videotype);
                            }

                            // base only records whether its string value is non-empty.
                            if (aJSONObject.has("base")){
                                boolean hasBase = !aJSONObject.optString("base").isEmpty();
                                videoInfo.setHasBase(hasBase);
                            }

                            // fn stays empty when absent, and section file names are built from it
                            // below.
                            String fn = "";
                            if (aJSONObject.has("fn")) {
                                fn = aJSONObject.optString("fn");
                                videoInfo.setFileName(fn);
                            }

                            // Sections are built only when cl exists and fc is above 0; that same
                            // condition sets dlType to 4.
                            if (aJSONObject.has("cl") && aJSONObject.getJSONObject("cl").optInt("fc") > 0) {
                                videoInfo.setDlType(4);
                                JSONArray jsonArrayci = aJSONObject.getJSONObject("cl").getJSONArray("ci");
                                int ciNum = jsonArrayci.length();
                                for (int i = 0; i < ciNum; i++) {
                                    VideoInfo.Section section = new VideoInfo.Section();
                                    if (jsonArrayci.getJSONObject(i).has("cd")) {
                                        section.setDuration(jsonArrayci.getJSONObject(i).optDouble("cd"));
                                    }
                                    if (jsonArrayci.getJSONObject(i).has("cs")) {
                                        section.setSize(jsonArrayci.getJSONObject(i).optInt("cs"));
                                    }
                                    // Strips every ".mp4" occurrence from the name; repeating it
                                    // on each pass changes nothing after the first.
                                    fn = fn.replace(".mp4", "");
                                    if (jsonArrayci.getJSONObject(i).has("idx")) {
                                        // Builds per-section file names; for fn "abc.mp4" and idx
                                        // 3 the section file is "abc.3.mp4".
                                        String idx = fn + "." + jsonArrayci.getJSONObject(i).optString("idx") + ".mp4";
                                        section.setFileName(idx);
                                    }
                                    if (jsonArrayci.getJSONObject(i).has("keyid")) {
                                        section.setKeyId(jsonArrayci.getJSONObject(i).optString("keyid"));
                                    }
                                    videoInfo.addSection(section);
                                }
                            }

                            // ul.ui is mandatory once a vi entry exists, and each array position
                            // becomes the refer URL index.
                            JSONArray jsonArray_ul = jsonArray.getJSONObject(0).getJSONObject("ul").getJSONArray("ui");
                            int ul_size = jsonArray_ul.length();
                            for (int i = 0; i < ul_size; i++) {
                                ReferUrl url = new ReferUrl();
                                if (jsonArray_ul.getJSONObject(i).has("url")) {
                                    url.setUrl(jsonArray_ul.getJSONObject(i).getString("url"));
                                    // Same host extraction as on the XML path, keyed by the same
                                    // index as the refer URL.
                                    if (DecoderSelector.hwDecodeRequested) {
                                        String regex = jsonArray_ul.getJSONObject(i).getString("url");
                                        Pattern p = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+");
                                        if (regex != null && !TextUtils.isEmpty(regex)) {
                                            Matcher matcher = p.matcher(regex);
                                            if (matcher.find() && matcher.group() != null) {
                                                String domain = matcher.group();
                                                videoInfo.addVideoDownloadHostItem(i, domain);
                                            }
                                        }
                                    }
                                }
                                if (jsonArray_ul.getJSONObject(i).has("dt"))
                                    url.setDt(jsonArray_ul.getJSONObject(i).optInt("dt"));
                                if (jsonArray_ul.getJSONObject(i).has("vt"))
                                    url.setVt(jsonArray_ul.getJSONObject(i).optInt("vt"));
                                // Mirrors the XML hls node: pt, st, hk and stype, with hk
                                // providing the hlskey used in URL building.
                                if (jsonArray_ul.getJSONObject(i).has("hls")) {
                                    JSONObject jsonHls = jsonArray_ul.getJSONObject(i).getJSONObject("hls");
                                    HlsNode hlsNode = new HlsNode();
                                    if (jsonHls.has("pt")) {
                                        hlsNode.setPt(jsonHls.getString("pt"));
                                    }
                                    if (jsonHls.has("st")) {
                                        hlsNode.setSt(jsonHls.optInt("st"));
                                    }
                                    if (jsonHls.has("hk")) {
                                        hlsNode.setHlsKey(jsonHls.optString("hk"));
                                    }
                                    if (jsonHls.has("stype")) {
                                        hlsNode.setStype(jsonHls.optString("stype"));
                                    }
                                    url.setHlsNode(hlsNode);
                                }
                                if (jsonArray_ul.getJSONObject(i).has("path"))
                                    url.setPath(jsonArray_ul.getJSONObject(i).optString("path"));
                                if (jsonArray_ul.getJSONObject(i).has("spip"))
                                    url.setSpip(jsonArray_ul.getJSONObject(i).optString("spip"));
                                if (jsonArray_ul.getJSONObject(i).has("spport"))
                                    url.setSpport(jsonArray_ul.getJSONObject(i).optInt("spport"));
                                if (jsonArray_ul.getJSONObject(i).has("dtc"))
                                    url.setDtc(jsonArray_ul.getJSONObject(i).optInt("dtc"));
                                // Entries lacking url are still added, so the array indexes stay
                                // aligned with the refer URL indexes.
                                videoInfo.addReferUrl(i, url);
                            }

                            // wl.wi is mandatory once a vi entry exists; an empty array just adds
                            // no logos.
                            JSONArray jsonArray_wl = jsonArray.getJSONObject(0).getJSONObject("wl").getJSONArray("wi");
                            int wl_size = jsonArray_wl.length();
                            for (int i = 0; i < wl_size; i++) {

                                Logo logo = new Logo();
                                if (jsonArray_wl.getJSONObject(i).has("x"))
                                    logo.setX(jsonArray_wl.getJSONObject(i).optInt("x"));
                                if (jsonArray_wl.getJSONObject(i).has("y"))
                                    logo.setY(jsonArray_wl.getJSONObject(i).optInt("y"));
                                if (jsonArray_wl.getJSONObject(i).has("w"))
                                    logo.setWidth(jsonArray_wl.getJSONObject(i).optInt("w"));
                                if (jsonArray_wl.getJSONObject(i).has("h"))
                                    logo.setHeight(jsonArray_wl.getJSONObject(i).optInt("h"));
                                if (jsonArray_wl.getJSONObject(i).has("a"))
                                    logo.setAlpha(jsonArray_wl.getJSONObject(i).optInt("a"));
                                if (jsonArray_wl.getJSONObject(i).has("id"))
                                    logo.setId(jsonArray_wl.getJSONObject(i).optInt("id"));
                                if (jsonArray_wl.getJSONObject(i).has("md5"))
                                    logo.setMd5(jsonArray_wl.getJSONObject(i).getString("md5"));
                                if (jsonArray_wl.getJSONObject(i).has("url"))
                                    logo.setUrl(jsonArray_wl.getJSONObject(i).getString("url"));
                                if (jsonArray_wl.getJSONObject(i).has("surl"))
                                    logo.setSurl(jsonArray_wl.getJSONObject(i).getString("surl"));
                                // Logos from JSON are marked shown, the same as on the XML path.
                                logo.setShow(true);
                                videoInfo.addLogo(logo);
                            }

                            // dm is read as a string and then converted, so both numeric and
                            // quoted values are accepted.
                            if (jsonArray.getJSONObject(0).has("dm"))
                                videoInfo.setDanmuState(ParamConverter.parseInt(jsonArray.getJSONObject(0).optString("dm"), 0));

                            if (jsonArray.getJSONObject(0).has("hevc")) {
                                int hevc = ParamConverter.parseInt(jsonArray.getJSONObject(0).optString("hevc"), 0);
                                if (hevc == 0)
                                    videoInfo.setIsHevc(false);
                                else
                                    videoInfo.setIsHevc(true);
                            }
                            if (jsonArray.getJSONObject(0).has("lnk"))
                                videoInfo.setmLnk(jsonArray.getJSONObject(0).optString("lnk"));
                            if (jsonArray.getJSONObject(0).has("ti"))
                                videoInfo.setmTitle(jsonArray.getJSONObject(0).optString("ti"));
                            if (jsonArray.getJSONObject(0).has("targetid"))
                                videoInfo.setTargetId(jsonArray.getJSONObject(0).optString("targetid"));
                            // ch, st, td and fs are read a second time here; the later reads
                            // overwrite the earlier ones with the same source values.
                            if (jsonArray.getJSONObject(0).has("ch"))
                                videoInfo.setPayCh(jsonArray.getJSONObject(0).optInt("ch"));
                            if (jsonArray.getJSONObject(0).has("st"))
                                videoInfo.setSt(jsonArray.getJSONObject(0).optInt("st"));
                            // The duration is truncated toward zero, so a td of 120.9 becomes 120.
                            if (jsonArray.getJSONObject(0).has("td"))
                                videoInfo.setDuration((int) jsonArray.getJSONObject(0).optDouble("td"));
                            if (jsonArray.getJSONObject(0).has("fs"))
                                videoInfo.setFileSize(jsonArray.getJSONObject(0).optLong("fs"));
                            if (jsonArray.getJSONObject(0).has("pl"))
                                videoInfo.setmPLString(jsonArray.getJSONObject(0).optString("pl"));

                            // Only the first li entry is used, and it must exist once ll is
                            // present or the parse fails.
                            if (jsonArray.getJSONObject(0).has("ll")) {
                                JSONObject ll = jsonArray.getJSONObject(0).getJSONObject("ll");
                                JSONArray array_ll = ll.getJSONArray("li");
                                JSONObject logo = array_ll.getJSONObject(0);
                                int h = logo.optInt("h");
                                int w = logo.optInt("w");
                                int x = logo.optInt("x");
                                int y = logo.optInt("y");
                                // Any nonzero show value makes the logo visible; an absent key
                                // gives 0, which hides it.
                                boolean show = logo.optInt("show") != 0;

                                videoInfo.setLogoHeight(h);
                                videoInfo.setLogoWidth(w);
                                videoInfo.setLogoX(x);
                                videoInfo.setLogoY(y);
                                videoInfo.setLogoShow(show);
                            }
                        }
                        // exem sits at the top level of the JSON, not inside the vi entry.
                        if (jsonObject.has("exem"))
                            videoInfo.setmExem(jsonObject.optInt("exem"));
                        // Same preview rules as the XML path, except that there is no 300
                        // fallback: optInt gives 0 for a non-numeric preview, and an absent
                        // preview leaves the value untouched.
                        if (2 == videoInfo.getSt()) {
                            videoInfo.setPrePlayTime(videoInfo.getDuration());
                        } else if (8 == videoInfo.getSt() || videoInfo.getmExem() > 0) {
                            // In the st 8 or positive exem case, a missing preview key leaves
                            // prePlayTime as it was.
                            if (jsonObject.has("preview"))
                                videoInfo.setPrePlayTime(jsonObject.optInt("preview"));
                        } else {
                            videoInfo.setPrePlayTime(videoInfo.getDuration());
                        }

                        // Tags the result as parsed from JSON.
                        videoInfo.setmPLType(1);
                    }
                }
            } catch (Exception e) {
                // Any exception from either parser is logged and discards the partial object, so
                // callers see either a complete result or null.
                Logger.logException("MediaPlayermgr", e);
                videoInfo = null;
            }
        }
        // The post-processing only runs on a non-null result.
        if (videoInfo == null) {
            videoInfo = null;
        } else {
            // When no format was marked sl 1 (or nothing was parsed), a default "hd" definition
            // with vip 0 is installed.
            if (videoInfo.getCurDefinition() == null) {
                DefnInfo defnInfo = new DefnInfo();
                defnInfo.setmDefn("hd");
                defnInfo.setmDefnName(DefnNames.getDefnName("hd"));
                defnInfo.setVip(0);
                videoInfo.setCurDefinition(defnInfo);
            } else {
                // normalizeDefn returns the object it was given, after updating it, so this call
                // only makes sure the rename is applied.
                videoInfo.setCurDefinition(normalizeDefn(videoInfo.getCurDefinition()));
            }
            // Ensures a non-null definition list holding at least the current definition when no
            // format was merged, for example after an empty response or a non-"o" JSON status.
            if (videoInfo.getDefinitionList() == null) {
                videoInfo.addDefinition(videoInfo.getCurDefinition());
            }
        }
        return videoInfo;
    }

    /**
     * Normalises a definition in place and returns the same object: "mp4" becomes "hd" with the
     * default "hd" display name, and an empty display name is filled in from the short name. Null
     * input returns null.
     */
    private DefnInfo normalizeDefn(DefnInfo input) {
        DefnInfo rs = null;
        if (input == null) {
            rs = null;
        } else {
            rs = input;
            // The input must have a non-null short name, because the comparison is called on it
            // directly.
            if (rs.getmDefn().equalsIgnoreCase("mp4")) {
                rs.setmDefn("hd");
                rs.setmDefnName(DefnNames.getDefnName("hd"));
            }
            // Runs after the mp4 rename, so a renamed entry already carries a name and is not
            // looked up a second time.
            if (TextUtils.isEmpty(rs.getmDefnName())) {
                rs.setmDefnName(DefnNames.getDefnName(rs.getmDefn()));
            }
        }
        return rs;
    }

    /**
     * Adds a definition to the list, but limits the "hd" slot to one entry. A new "hd" whose
     * display name equals the default "hd" name is dropped if an "hd" entry is already listed. A
     * new "hd" with any other name replaces the first listed "hd" entry. All other definitions are
     * appended, duplicates included.
     */
    private VideoInfo mergeDefinition(VideoInfo videoInfo, DefnInfo newDefnInfo) {
        boolean isNeedMerge = true;
        boolean isNeedRemove = false;
        // Normalising first means a format named "mp4" is handled as "hd" with the default name,
        // so it is dropped when an "hd" entry already exists.
        newDefnInfo = normalizeDefn(newDefnInfo);
        DefnInfo riemovingDefnInof = null;

        // The scan only runs when the list already exists; with no list yet, isNeedMerge stays
        // true and the entry is added.
        if (newDefnInfo.getmDefn().equalsIgnoreCase("hd") && videoInfo.getDefinitionList() != null) {
            Iterator<DefnInfo> it = videoInfo.getDefinitionList().iterator();
            while (it.hasNext()) {
                DefnInfo defInfo = it.next();
                // Only the first listed "hd" entry is considered; the loop breaks on the first
                // match either way.
                if (0 == defInfo.getmDefn().compareToIgnoreCase("hd")) {
                    // The test looks at the new entry's name, not the listed one's; for example, a
                    // new "hd" named from a decoded cname that differs from the default replaces
                    // the listed entry.
                    if (0 == newDefnInfo.getmDefnName().compareToIgnoreCase(DefnNames.getDefnName("hd"))) {
                        // an "hd" entry with the default name is already listed
                        isNeedMerge = false;
                        break;
                    } else {
                        isNeedMerge = true;
                        // The listed entry is remembered and removed below rather than inside this
                        // loop.
                        isNeedRemove = true;
                        riemovingDefnInof = defInfo;
                        break;
                    }
                }
            }
        }

        // Removal happens before the add, so the replacing entry ends up at the end of the list
        // rather than in the old entry's position.
        if (videoInfo.getDefinitionList() != null && isNeedRemove) {
            if (riemovingDefnInof != null) {
                Logger.log("GetVideoInfoWrapper", 0, 40, "MediaPlayermgr", "isNeedRemove");
                videoInfo.getDefinitionList().remove(riemovingDefnInof);
            }
        }

        // Reached with isNeedMerge true for every non-"hd" entry, for an "hd" entry when none is
        // listed, and for a replacing "hd" entry.
        if (isNeedMerge) {
            videoInfo.addDefinition(newDefnInfo);
        }

        return videoInfo;
    }

    /**
     * Serialises a node's element and text structure into a string of tags, dropping attributes,
     * by consuming the node's children one at a time. The node is left with no children
     * afterwards.
     */
    private String nodeToXml(Node node) {
        String xml = "";
        try {
            boolean hasSubSubNode = false;
            // Only when the first child itself has children is the whole output wrapped in this
            // node's own tag; a node whose first child is plain text gets no outer wrapper.
            if (node.hasChildNodes()) {
                Node child = node.getFirstChild();
                if (child.hasChildNodes()) {
                    hasSubSubNode = true;
                    xml += "<" + node.getNodeName() + ">";
                }
            }

            // Each pass removes the current first child, which is what makes the loop advance and
            // end; without the removal getFirstChild would return the same node forever. For a pl
            // element holding p elements with texts a and b, the result is
            // <pl><p>a</p><p>b</p></pl>.
            while (node.hasChildNodes()) {
                Node first = node.getFirstChild();
                if (first.hasChildNodes()) {
                    xml += nodeToXml(first);
                } else {
                    // A leaf child is wrapped in the parent's tag, so the text in <p>a</p> comes
                    // out as <p>a</p> when the recursive call reaches p.
                    xml += "<" + node.getNodeName() + ">";
                    xml += first.getNodeValue();
                    xml += "</" + node.getNodeName() + ">";
                }
                // Removes the child just handled; after a recursive call that child is already
                // empty, but it still has to be detached from this node.
                node.removeChild(node.getFirstChild());
            }

            // Closes the wrapper opened above, so opening and closing tags stay paired.
            if (hasSubSubNode) {
                xml += "</" + node.getNodeName() + ">";
            }
        } catch (Exception e) {
            // On any exception the string built so far is returned, and the node may be left
            // partly emptied.
            Logger.log("", 0, 50, "MediaPlayermgr", "get pl error");
        }
        return xml;
    }
}

package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the outside card-reading web service that CamCardActivity posts a photographed
 * business card to (not the real one; served here beside the company server's stand-in, without a
 * session). It recognises no text: for an "image" (Base64) that decodes to a picture it answers
 * reason "successed" with a result of empty arrays name, title, tel, mobile, fax, email, comp,
 * addr, web and im, so that the card is typed in by hand; for one that does not, another reason.
 */
final class CardReaderArea {
    private CardReaderArea() {
    }

    private static final String[] FIELDS = {"name", "title", "tel", "mobile", "fax", "email", "comp", "addr", "web", "im"};

    static void register(Map<String, Handler> routes) {
        routes.put("/hanvon/bcard/query", CardReaderArea::query);
        CompanyServer.OPEN.add("/hanvon/bcard/query");
    }

    private static String query(Request req) {
        JSONObject o = new JSONObject();
        boolean picture;
        try {
            picture = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(req.p("image")))) != null;
        } catch (Exception e) {
            picture = false;
        }
        if (!picture) {
            o.put("reason", "图片无法识别");
            return o.toJSONString();
        }
        JSONObject result = new JSONObject();
        for (String f : FIELDS) {
            result.put(f, new JSONArray());
        }
        o.put("reason", "successed");
        o.put("result", result);
        return o.toJSONString();
    }
}

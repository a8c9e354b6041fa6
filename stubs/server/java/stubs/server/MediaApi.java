// Stand-in for the app's backend (test tooling, not app code): images of seeded rows and uploaded files.
package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * GET /img/{name}.png?s=lg|md|sm|xs draws a small PNG (a colour tile with a disc, the colour
 * taken from the name) for the image paths the seed uses; GET /media/{n}/{file} serves back what
 * was uploaded (profile photos, ...).
 */
public final class MediaApi implements Area {
    private static final Map<String, byte[]> CACHE = new HashMap<>();

    @Override
    public void routes(Router r) {
        r.add("GET", "/img/{file}", false, this::image);
        r.add("GET", "/media/{n}/{file}", false, q -> {
            Store.Media m = q.store.media(q.param("n") + "/" + q.param("file"));
            if (m == null) throw ApiError.notFound("File tidak ditemukan");
            return Reply.bytes(m.contentType, m.bytes).header("Cache-Control", "no-cache");
        });
    }

    private Reply image(Req q) throws IOException {
        String file = q.param("file");
        if (!file.endsWith(".png")) throw ApiError.notFound("Hanya gambar .png");
        int size;
        switch (q.str("s")) {
            case "xs": size = 32; break;
            case "sm": size = 64; break;
            case "lg": size = 256; break;
            default: size = 128;
        }
        String key = file + "@" + size;
        byte[] png;
        synchronized (CACHE) {
            png = CACHE.get(key);
            if (png == null) {
                png = draw(file.substring(0, file.length() - 4), size);
                CACHE.put(key, png);
            }
        }
        return Reply.bytes("image/png", png).header("Cache-Control", "max-age=3600");
    }

    static byte[] draw(String name, int size) throws IOException {
        int h = name.hashCode();
        Color base = Color.getHSBColor(((h >>> 8) & 0xff) / 255f, 0.55f, 0.85f);
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(base);
        g.fillRect(0, 0, size, size);
        g.setColor(base.brighter());
        int d = size * 3 / 5;
        g.fillOval((size - d) / 2, (size - d) / 2, d, d);
        g.setColor(Color.WHITE);
        int dot = Math.max(2, size / 8);
        g.fillOval((size - dot) / 2, (size - dot) / 2, dot, dot);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}

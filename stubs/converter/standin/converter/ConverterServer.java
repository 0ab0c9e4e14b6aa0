// Stand-in for the document-conversion server named by the remote configuration's externalPrimaryAPI, which can't be had: takes the multipart "file" upload FileDownloader sends, turns a PDF (rendered with PDFBox) or a plain-text file (drawn with java.awt) into JPEG page images, and answers 200 with a zip of page_1.jpg, page_2.jpg, ...; other types get 415. Plain HTTP on 127.0.0.1; prints one line per conversion.
package standin.converter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ConverterServer {
    static final float PDF_DPI = 100;
    static final int PAGE_WIDTH = 850, PAGE_HEIGHT = 1100, MARGIN = 50, LINE_HEIGHT = 24, LINE_CHARS = 60;
    static final int LINES_PER_PAGE = (PAGE_HEIGHT - 2 * MARGIN) / LINE_HEIGHT;

    private final int port;
    private final String path;
    private HttpServer server;

    /** path: the URL path to answer at, or "/" for every path. */
    public ConverterServer(int port, String path) {
        this.port = port;
        this.path = path;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ConverterServer <port> [path, default /]");
            System.exit(2);
        }
        ConverterServer server = new ConverterServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "/");
        server.start();
        System.out.println("converter: listening at " + server.getUrl());
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(path, this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The URL to give the app as externalPrimaryAPI. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = exchange.getRequestBody().readAllBytes();
            Part part = "POST".equals(exchange.getRequestMethod()) && contentType != null
                    && contentType.startsWith("multipart/form-data") ? filePart(body, contentType) : null;
            if (part == null) {
                reply(exchange, 400, "text/plain", "expected a multipart/form-data POST with a \"file\" part\n".getBytes(StandardCharsets.UTF_8));
                System.out.println("converter: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " without a file part -> 400");
                return;
            }
            String name = part.fileName.toLowerCase(Locale.ROOT);
            List<BufferedImage> pages;
            String kind;
            if (name.endsWith(".pdf") || part.contentType.startsWith("application/pdf")) {
                kind = "pdf";
                try {
                    pages = renderPdf(part.content);
                } catch (IOException e) {
                    reply(exchange, 422, "text/plain", ("cannot read the PDF: " + e.getMessage() + "\n").getBytes(StandardCharsets.UTF_8));
                    System.out.println("converter: " + part.fileName + " (" + part.contentType + ") -> 422 unreadable PDF: " + e);
                    return;
                }
            } else if (name.endsWith(".txt") || part.contentType.startsWith("text/plain")) {
                kind = "text";
                pages = renderText(new String(part.content, StandardCharsets.UTF_8));
            } else {
                reply(exchange, 415, "text/plain", ("cannot convert " + part.contentType + " (" + part.fileName + "); only PDF and plain text\n")
                        .getBytes(StandardCharsets.UTF_8));
                System.out.println("converter: " + part.fileName + " (" + part.contentType + ") -> 415 unsupported type");
                return;
            }
            reply(exchange, 200, "application/zip", zip(pages));
            System.out.println("converter: " + part.fileName + " (" + part.contentType + ", " + kind + ", "
                    + part.content.length + " bytes) -> " + pages.size() + " page(s)");
        } finally {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static List<BufferedImage> renderPdf(byte[] pdf) throws IOException {
        List<BufferedImage> pages = new ArrayList<>();
        try (PDDocument document = PDDocument.load(pdf)) {
            PDFRenderer renderer = new PDFRenderer(document);
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                pages.add(renderer.renderImageWithDPI(i, PDF_DPI, ImageType.RGB));
            }
        }
        return pages;
    }

    /** Draws the text, wrapped at LINE_CHARS, LINES_PER_PAGE lines to a white page; at least one page. */
    static List<BufferedImage> renderText(String text) {
        List<String> lines = new ArrayList<>();
        for (String line : text.replace("\r\n", "\n").replace('\r', '\n').replace("\t", "    ").split("\n", -1)) {
            do {
                lines.add(line.substring(0, Math.min(LINE_CHARS, line.length())));
                line = line.substring(Math.min(LINE_CHARS, line.length()));
            } while (!line.isEmpty());
        }
        if (text.endsWith("\n")) {
            lines.remove(lines.size() - 1);
        }
        List<BufferedImage> pages = new ArrayList<>();
        for (int first = 0; first < lines.size() || pages.isEmpty(); first += LINES_PER_PAGE) {
            BufferedImage page = new BufferedImage(PAGE_WIDTH, PAGE_HEIGHT, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = page.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, PAGE_WIDTH, PAGE_HEIGHT);
            g.setColor(Color.BLACK);
            g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 20));
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            for (int i = first; i < Math.min(first + LINES_PER_PAGE, lines.size()); i++) {
                g.drawString(lines.get(i), MARGIN, MARGIN + (i - first + 1) * LINE_HEIGHT);
            }
            g.dispose();
            pages.add(page);
        }
        return pages;
    }

    static byte[] zip(List<BufferedImage> pages) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < pages.size(); i++) {
                zip.putNextEntry(new ZipEntry("page_" + (i + 1) + ".jpg"));
                ImageIO.write(pages.get(i), "jpg", zip);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The uploaded file of a multipart/form-data body: the part whose name is "file". */
    static Part filePart(byte[] body, String contentType) {
        String boundary = null;
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.startsWith("boundary=")) {
                boundary = param.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return null;
        }
        // ISO-8859-1 maps each byte to one char, so string offsets are byte offsets.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headersStart = start + delimiter.length() + 2;
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            int next = text.indexOf("\r\n" + delimiter, headersStart);
            if (text.startsWith("--", start + delimiter.length()) || headersEnd < 0 || next < 0 || headersEnd > next) {
                return null;
            }
            Part part = new Part();
            String name = null;
            for (String header : text.substring(headersStart, headersEnd).split("\r\n")) {
                String lower = header.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    name = param(header, "name");
                    part.fileName = param(header, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = header.substring("content-type:".length()).trim().toLowerCase(Locale.ROOT);
                }
            }
            if ("file".equals(name)) {
                if (part.fileName == null) {
                    part.fileName = "";
                }
                part.content = Arrays.copyOfRange(body, headersEnd + 4, next);
                return part;
            }
            start = next + 2;
        }
        return null;
    }

    private static String param(String header, String key) {
        for (String piece : header.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) {
                String value = piece.substring(key.length() + 1);
                return new String((value.startsWith("\"") ? value.substring(1, value.length() - 1) : value)
                        .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    static class Part {
        String fileName;
        String contentType = "application/octet-stream";
        byte[] content;
    }
}

// Stand-in for the app's billing API, which can't be had here; written from the app's own calls.
package billingapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** The files the API hands out: document PDFs, e-invoice XML and PNG thumbnails, all built from data. */
final class Render {
    private static final Charset WIN = Charset.forName("windows-1252");

    private Render() {}

    static byte[] documentPdf(String label, JsonObject d, boolean received) {
        List<String[]> lines = new ArrayList<>(); // {font size, x, text}
        String cur = Json.str(Json.o(d, "Currency"), "Code");
        lines.add(new String[] {"18", "50", label + " " + nz(Json.str(d, "Code"))});
        if (!Json.blank(Json.str(d, "DocumentCode"))) lines.add(new String[] {"11", "50", "Document no. " + Json.str(d, "DocumentCode")});
        lines.add(new String[] {"11", "50", "Date: " + day(Json.str(d, "IssueDate"))
                + (Json.blank(Json.str(d, "AccountingDate")) ? "" : "   Accounting date: " + day(Json.str(d, "AccountingDate")))});
        JsonObject from = Json.o(d, received ? "Buyer" : "Seller"), to = Json.o(d, received ? "Seller" : "Buyer");
        lines.add(new String[] {"11", "50", (received ? "Supplier: " : "Customer: ") + party(to)});
        lines.add(new String[] {"11", "50", "Issued by: " + party(from)});
        lines.add(new String[] {"11", "50", ""});
        lines.add(new String[] {"10", "50", String.format("%-32s %7s %10s %6s %-7s %11s", "Description", "Qty", "Price", "Disc%", "VAT", "Amount")});
        JsonArray items = Json.a(d, "Items");
        if (items != null) {
            for (JsonElement e : items) {
                JsonObject it = e.getAsJsonObject();
                String desc = nz(Json.str(it, "Description"));
                lines.add(new String[] {"10", "50", String.format("%-32s %7s %10s %6s %-7s %11s",
                        desc.length() > 32 ? desc.substring(0, 32) : desc, nz(Json.str(it, "Quantity")),
                        nz(Json.str(it, "PricePerUnit")), nz(Json.str(it, "DiscountRate")),
                        nz(Json.str(it, "VatRateCode")), nz(Json.str(it, "Amount")))});
            }
        }
        lines.add(new String[] {"11", "50", ""});
        JsonObject totals = Json.o(d, "Totals"), entries = Json.o(totals, "Entries");
        if (entries != null) {
            for (String k : entries.keySet()) {
                JsonObject en = entries.getAsJsonObject(k);
                lines.add(new String[] {"11", "300", Json.str(en, "Description") + ": " + Json.str(en, "Amount") + " " + nz(cur)});
            }
        }
        lines.add(new String[] {"14", "300", "Total: " + nz(Json.str(totals, "AmountToPay")) + " " + nz(cur)});
        StringBuilder c = new StringBuilder();
        int y = 790;
        for (String[] l : lines) {
            int size = Integer.parseInt(l[0]);
            String font = size == 10 ? "/F2" : "/F1";
            c.append("BT ").append(font).append(' ').append(size).append(" Tf ").append(l[1]).append(' ').append(y)
                    .append(" Td (").append(esc(l[2])).append(") Tj ET\n");
            y -= size + 8;
            if (y < 40) break;
        }
        return pdf(c.toString().getBytes(WIN));
    }

    private static String party(JsonObject p) {
        if (p == null) return "n.d.";
        String n = Json.str(p, "CompanyName");
        if (Json.blank(n)) n = (nz(Json.str(p, "Name")) + " " + nz(Json.str(p, "Lastname"))).trim();
        String vat = Json.str(p, "VatNumber");
        return (Json.blank(n) ? "n.d." : n) + (Json.blank(vat) ? "" : "  VAT " + vat);
    }

    private static String day(String iso) {
        return iso == null ? "n.d." : iso.substring(0, Math.min(10, iso.length()));
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char ch : s.toCharArray()) {
            if (ch == '(' || ch == ')' || ch == '\\') b.append('\\');
            b.append(WIN.newEncoder().canEncode(ch) ? ch : '?');
        }
        return b.toString();
    }

    /** A one-page PDF 1.4 with Helvetica and Courier, correct xref offsets. */
    private static byte[] pdf(byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        String[] objs = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R /F2 5 0 R >> >> /Contents 6 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Courier /Encoding /WinAnsiEncoding >>"};
        write(out, "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        for (int i = 0; i < objs.length; i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objs[i] + "\nendobj\n");
        }
        offsets.add(out.size());
        write(out, "6 0 obj\n<< /Length " + content.length + " >>\nstream\n");
        out.write(content, 0, content.length);
        write(out, "\nendstream\nendobj\n");
        int xref = out.size();
        StringBuilder x = new StringBuilder("xref\n0 7\n0000000000 65535 f \n");
        for (int off : offsets) x.append(String.format("%010d 00000 n \n", off));
        x.append("trailer\n<< /Size 7 /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, x.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }

    /** A page-shaped RGB thumbnail whose header colour is derived from the file's identity. */
    static byte[] thumbnail(String seed, int w, int h) {
        int hash = seed.hashCode();
        int accent = 0x404040 | (hash & 0xBFBFBF);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        int mx = Math.max(1, w / 10), my = Math.max(1, h / 12);
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int c;
                if (x < mx || x >= w - mx || y < my || y >= h - my) c = 0xE6E6E6;
                else if (y < my + h / 6) c = accent;
                else if ((y - my) % Math.max(4, h / 12) < Math.max(1, h / 48) && x < w - 2 * mx) c = 0xB4B4B4;
                else c = 0xFFFFFF;
                raw.write(c >> 16 & 0xFF);
                raw.write(c >> 8 & 0xFF);
                raw.write(c & 0xFF);
            }
        }
        Deflater def = new Deflater();
        def.setInput(raw.toByteArray());
        def.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!def.finished()) z.write(buf, 0, def.deflate(buf));
        def.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0)
                .put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    /** The e-invoice (FatturaPA 1.2) XML of an invoice, from its stored data and transmission header. */
    static byte[] fatturaXml(JsonObject inv, JsonObject dt, String format) {
        JsonObject seller = Json.o(inv, "Seller"), buyer = Json.o(inv, "Buyer");
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        x.append("<p:FatturaElettronica versione=\"").append(format).append("\" xmlns:p=\"http://ivaservizi.agenziaentrate.gov.it/docs/xsd/fatture/v1.2\">\n");
        x.append("<FatturaElettronicaHeader><DatiTrasmissione><IdTrasmittente><IdPaese>IT</IdPaese><IdCodice>")
                .append(xml(Json.str(dt, "IdTrasmittente")).replaceFirst("^IT", "")).append("</IdCodice></IdTrasmittente>")
                .append("<ProgressivoInvio>").append(xml(Json.str(dt, "ProgressivoInvio"))).append("</ProgressivoInvio>")
                .append("<FormatoTrasmissione>").append(format).append("</FormatoTrasmissione>")
                .append("<CodiceDestinatario>").append(xml(Json.str(dt, "CodiceDestinatario"))).append("</CodiceDestinatario>");
        if (!Json.blank(Json.str(dt, "PECDestinatario"))) {
            x.append("<PECDestinatario>").append(xml(Json.str(dt, "PECDestinatario"))).append("</PECDestinatario>");
        }
        x.append("</DatiTrasmissione>\n");
        x.append(party("CedentePrestatore", seller)).append(party("CessionarioCommittente", buyer));
        x.append("</FatturaElettronicaHeader>\n<FatturaElettronicaBody><DatiGenerali><DatiGeneraliDocumento>")
                .append("<TipoDocumento>TD01</TipoDocumento><Divisa>").append(xml(Json.str(Json.o(inv, "Currency"), "Code")))
                .append("</Divisa><Data>").append(day(Json.str(inv, "IssueDate"))).append("</Data><Numero>")
                .append(xml(Json.str(inv, "Code"))).append("</Numero><ImportoTotaleDocumento>")
                .append(xml(Json.str(Json.o(inv, "Totals"), "AmountToPay"))).append("</ImportoTotaleDocumento>")
                .append("</DatiGeneraliDocumento></DatiGenerali>\n<DatiBeniServizi>");
        JsonArray items = Json.a(inv, "Items");
        int n = 0;
        if (items != null) {
            for (JsonElement e : items) {
                JsonObject it = e.getAsJsonObject();
                x.append("<DettaglioLinee><NumeroLinea>").append(++n).append("</NumeroLinea><Descrizione>")
                        .append(xml(Json.str(it, "Description"))).append("</Descrizione><Quantita>")
                        .append(xml(Json.str(it, "Quantity"))).append("</Quantita><PrezzoUnitario>")
                        .append(xml(Json.str(it, "PricePerUnit"))).append("</PrezzoUnitario><PrezzoTotale>")
                        .append(xml(Json.str(it, "Amount"))).append("</PrezzoTotale></DettaglioLinee>\n");
            }
        }
        x.append("</DatiBeniServizi></FatturaElettronicaBody>\n</p:FatturaElettronica>\n");
        return x.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String party(String tag, JsonObject p) {
        return "<" + tag + "><DatiAnagrafici><IdFiscaleIVA><IdCodice>" + xml(Json.str(p, "VatNumber"))
                + "</IdCodice></IdFiscaleIVA><CodiceFiscale>" + xml(Json.str(p, "FiscalCode"))
                + "</CodiceFiscale><Anagrafica><Denominazione>" + xml(Json.str(p, "CompanyName"))
                + "</Denominazione></Anagrafica></DatiAnagrafici></" + tag + ">\n";
    }

    private static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

/*
 * Loads a variant's file the first time one of its ids is asked for, splits it into lines, and
 * caches the id-to-text map under the variant, so later lookups are hash reads only.
 */
package dormerix.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The texts of each language variant, read from /text/<variant>.txt: one ID=text pair a line.
 */
public final class TextTable {
   private final Hashtable variants = new Hashtable();

   public String getText(String variant, String id) {
      Hashtable texts = (Hashtable)variants.get(variant);
      if (texts == null) {
         texts = new Hashtable();
         String data = read(new StringBuffer("/text/").append(variant).append(".txt").toString());
         int start = 0;
         while (start < data.length()) {
            int end = data.indexOf('\n', start);
            if (end < 0) {
               end = data.length();
            }

            // trim drops the carriage return of CRLF line ends and outer spaces; spaces beside '='
            // stay part of the id or the text.
            String line = data.substring(start, end).trim();
            int split = line.indexOf('=');
            // A line without '=', or one that starts with it, is skipped; a later line with the
            // same id replaces the earlier text.
            if (split > 0) {
               texts.put(line.substring(0, split), line.substring(split + 1));
            }

            start = end + 1;
         }

         variants.put(variant, texts);
      }

      // An id the file lacks gives null.
      return (String)texts.get(id);
   }

   /** Reads a UTF-8 resource whole. */
   public static String read(String path) {
      InputStream in = TextTable.class.getResourceAsStream(path);
      try {
         byte[] buffer = new byte[1024];
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         // The loop reads until read returns -1, and the whole resource is held in memory before
         // decoding.
         for (int count = in.read(buffer); count > 0; count = in.read(buffer)) {
            bytes.write(buffer, 0, count);
         }

         in.close();
         return new String(bytes.toByteArray(), "UTF-8");
      } catch (IOException e) {
         throw new RuntimeException(e.toString());
      }
   }
}

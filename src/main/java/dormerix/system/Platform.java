package dormerix.system;

/**
 * The variant names the text file, so "en" reads /text/en.txt.
 */
public final class Platform {
   /** The language variant of the texts and of the images that carry words. */
   public static String variant = "en";
}

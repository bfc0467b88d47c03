/*
 * Holds shared program-wide strings: the jar file name, the multi-line usage text shown for help,
 * a short banner prefix and a marker string.
 */
package sam.util;

public class CologConstants
{
    /**
     * These fields are static but not final, so any code may reassign them, and every reader then
     * sees the new value.
     */
    public static String JARNAME = "colog14I.jar";

    /**
     * The usage text describes four invocations: help, launching the GUI, and a command-line run
     * on a theory file or folder or on a URL, with optional depth, width, cut and log settings and
     * their defaults.
     */
    public static String
        HELP =
            "--------------------------------------------------------------------\n" +
            "colog14I   10 October 2014                                          \n" +
            "  > java -jar colog14I.jar ?    % this help                         \n" +
            "  > java -jar colog14I.jar      % launch the GUI                    \n" +
            "  > java -jar colog14I.jar file=f [depth=d width=w cut=c log=b]     \n" +
            "  > java -jar colog14I.jar url=u  [depth=d width=w cut=c log=b]      \n" +
            "     % comline run, where                                            \n" +
            "     %    f is either a colog theory file or folder                  \n" +
            "     %    u is a well-formed URL description of a colog theory file  \n" +
            "     %    and defaults are ...                                       \n" +
            "     %       d = 300                                                 \n" +
            "     %       w = 1000                                                \n" +
            "     %       c = -1 (limit complexity OFF)                           \n" +
            "     %       b = false                                               \n" +
            " http://www.prover-home.example                                      \n" +
            "-------------------------------------------------------------------- \n";

    public static String
        BANNER = "colog14I  ";

    public static String
        NOMATCH = "^ ";
}

import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Jetify.java IN_DIR OUT_DIR: rewrites every support-library-era AAR in IN_DIR to AndroidX
 * (android.support.* references in classes, manifests and resources) into OUT_DIR, with the served
 * jetifier-processor. Run by Maven (exec-maven-plugin, execution "jetify") for ucrop and swipelayout.
 */
public class Jetify {
    public static void main(String[] args) {
        File in = new File(args[0]);
        File out = new File(args[1]);
        out.mkdirs();
        Set<FileMapping> mappings = new HashSet<>();
        File[] aars = in.listFiles((dir, name) -> name.endsWith(".aar"));
        for (File aar : aars == null ? new File[0] : aars) {
            File to = new File(out, aar.getName());
            if (!to.exists() || to.lastModified() < aar.lastModified()) {
                mappings.add(new FileMapping(aar, to));
            }
        }
        if (mappings.isEmpty()) {
            return;
        }
        Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        processor.transform2(mappings, true, false);
    }
}

// Stand-in for InstallAnywhere's uninstaller: runs the modify action's uninstall step with the
// installer variables given as NAME=value arguments.
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.HashMap;
import java.util.Map;

public class Uninstaller {

    public static void main(String[] args) throws Exception {
        Map<String, String> variables = new HashMap<String, String>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            variables.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        modify action = new modify();
        System.out.println(action.getUninstallStatusMessage());
        action.uninstall(new UninstallerProxy(variables));
    }
}

// Stand-in for InstallAnywhere's API (com.zerog.ia.api.pub, shipped only inside the product):
// holds the installer variables and substitutes them into text.
package com.zerog.ia.api.pub;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UninstallerProxy {

    private static final Pattern VARIABLE = Pattern.compile("\\$(\\w+)\\$");

    private final Map<String, String> variables;

    public UninstallerProxy(Map<String, String> variables) {
        this.variables = variables;
    }

    // replaces every $NAME$ with that variable's value; a variable never set gives ""
    public String substitute(String text) {
        Matcher m = VARIABLE.matcher(text);
        StringBuffer result = new StringBuffer();
        while (m.find()) {
            String value = variables.get(m.group(1));
            m.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value));
        }
        m.appendTail(result);
        return result.toString();
    }
}

/*
 * Reads tnsnames-style connection text. splitConfigs flattens the text and returns each entry that
 * matches a strict pattern, and parseConfig turns one entry, flattened or not, into a DbCfg built
 * from its name, host, port and service name.
 */
package com.evdero.common.utils;

import com.evdero.common.dto.DbCfg;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TnsParser {

    public static List<String> splitConfigs(String tnsContent) {
        // Order matters: comment lines are removed while line anchors still work, then blank
        // lines, then all newlines and remaining whitespace. For example, "ORCL = (DESCRIPTION =
        // ..." becomes "ORCL=(DESCRIPTION=...".
        tnsContent = tnsContent.replaceAll("(?m)^\\s*#.*$", "");
        tnsContent = tnsContent.replaceAll("(?m)^\\s*$\\n", "");
        tnsContent = tnsContent.replaceAll("\n", "");
        tnsContent = tnsContent.replaceAll("\\s+", "").trim();

        // One whitespace-free TNS entry with an IPv4 host and a SERVICE_NAME
        String regex = "\\w+=\\(DESCRIPTION=\\(ADDRESS_LIST=\\(ADDRESS=\\(PROTOCOL=\\w+\\)\\(HOST=\\d+\\.\\d+\\.\\d+\\.\\d+\\)\\(PORT=\\d+\\)\\)\\)\\(CONNECT_DATA=[\\(\\w+=\\w+\\)]*\\(SERVICE_NAME=\\w+\\)\\)\\)";
        Pattern pattern = Pattern.compile(regex, Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(tnsContent);

        List<String> configs = new ArrayList<>();
        // Collects consecutive non-overlapping matches; any entry that does not fit the pattern is
        // silently dropped.
        while (matcher.find()) {
            configs.add(matcher.group());
        }

        return configs;
    }

    /**
     * The patterns allow spaces around '=', and the name must sit at the very start of the input.
     * A missing field becomes null, and a port too long for an int makes parseInt throw
     * NumberFormatException.
     */
    public static DbCfg parseConfig(String content) {
        Pattern nameP = Pattern.compile("^(\\w+)\\s*=");
        Pattern hostP = Pattern.compile("HOST\\s*=\\s*([\\d.]+)");
        Pattern portP = Pattern.compile("PORT\\s*=\\s*(\\d+)");
        Pattern serviceP = Pattern.compile("SERVICE_NAME\\s*=\\s*(\\w+)");

        Matcher nameM = nameP.matcher(content);
        Matcher hostM = hostP.matcher(content);
        Matcher portM = portP.matcher(content);
        Matcher serviceM = serviceP.matcher(content);

        // Only the name, host, port and service name come from the text; every other argument is a
        // constant.
        return DbCfg.createDbCfg("01",
                nameM.find() ? nameM.group(1) : null,
                hostM.find() ? hostM.group(1) : null,
                portM.find() ? Integer.parseInt(portM.group(1)) : null,
                serviceM.find() ? serviceM.group(1) : null,
                null,
                null, "0", 0, null);
    }
}

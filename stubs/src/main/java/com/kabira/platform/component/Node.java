// Part of the node runtime's stand-in: the node program. It starts the components' notifiers, reads
// admin commands from standard input, one a line, dispatches them to the registered targets, prints
// their results, and stops the notifiers at the end of input.
package com.kabira.platform.component;

import com.kabira.platform.management.Target;
import com.kabira.platform.switchadmin.NodeProperties;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Node
{
    /** A key=value word; a value with spaces stands in double quotes */
    private static final Pattern WORD = Pattern.compile("\\s*([^\\s=]+)=(?:\"([^\"]*)\"|(\\S*))");

    private final List<Notifier> notifiers = new ArrayList<>();

    /**
     * Start the notifiers of the components found on the class path, then the node
     */
    public void start() throws ComponentException
    {
        for (Notifier notifier : ServiceLoader.load(Notifier.class))
        {
            notifier.preConfigurationInitialize();
            notifiers.add(notifier);
        }
        NodeProperties.setValue("NodeState", "running");
    }

    /**
     * Stop the node, then its components' notifiers
     */
    public void stop()
    {
        NodeProperties.setValue("NodeState", "stopped");
        for (Notifier notifier : notifiers)
        {
            notifier.postConfigurationTerminate();
        }
        notifiers.clear();
    }

    /**
     * Run one admin command line
     *
     * @param line For example: target=configuration command=load source=app.conf
     * @return What the command printed
     */
    public String execute(String line)
    {
        Map<String, String> values = new LinkedHashMap<>();
        Matcher matcher = WORD.matcher(line);
        int end = 0;
        while (matcher.region(end, line.length()).lookingAt())
        {
            values.put(matcher.group(1), matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
            end = matcher.end();
        }
        if (!line.substring(end).isBlank())
        {
            return "Error: expected key=value at \"" + line.substring(end).trim() + "\"";
        }
        String target = values.remove("target");
        String command = values.remove("command");
        if (target == null || command == null)
        {
            return "Error: a command line needs target= and command=";
        }
        if (target.equals("node") && (command.equals("start") || command.equals("stop")))
        {
            NodeProperties.setValue("NodeState", command.equals("start") ? "running" : "stopped");
            return "";
        }
        return Target.execute(target, command, values);
    }

    public static void main(String[] args) throws Exception
    {
        Node node = new Node();
        node.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine())
        {
            String output = line.isBlank() ? "" : node.execute(line);
            if (!output.isEmpty())
            {
                System.out.println(output);
            }
        }
        node.stop();
    }
}

package com.tibco.ep.dtm.administration.configuration;

import com.kabira.platform.component.Node;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs the configuration target's commands as the node stand-in dispatches an admin client's lines.
 * The node's configuration store outlives each test, so each test loads configurations of its own type.
 */
public class ConfigurationTargetTest
{
    /**
     * Report rows are joined with System.lineSeparator(), so expected outputs use it rather than
     * "\n" to match on every platform.
     */
    private static final String NL = System.lineSeparator();

    /**
     * Each test gets a new directory, so helpers can reuse file names such as "app.conf" across
     * tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Node node = new Node();

    @Before
    public void start() throws Exception
    {
        // Until a notifier has registered the configuration target, run gets "unknown target", as
        // the first test shows.
        node.start();
    }

    @After
    public void stop()
    {
        // In the first test this runs a second time; by then the notifier list is empty, so each
        // terminate hook runs only once.
        node.stop();
    }

    private String run(String line)
    {
        // Node.execute removes target and command and hands every other key=value word to the
        // command, which refuses a name it does not declare.
        return node.execute("target=configuration " + line);
    }

    private String file(String name, String text) throws IOException
    {
        File file = new File(folder.getRoot(), name);
        Files.writeString(file.toPath(), text);
        // The quotes make the node's word pattern read a path that contains spaces as one value.
        return "\"" + file.getPath() + "\"";
    }

    private String path(String name)
    {
        // Builds a quoted path without creating the file, for commands such as export and generate
        // that write it.
        return "\"" + new File(folder.getRoot(), name).getPath() + "\"";
    }

    private String read(String name) throws IOException
    {
        return Files.readString(new File(folder.getRoot(), name).toPath());
    }

    /** Loads type/app/version and returns the load command's output */
    private String load(String type, String version) throws IOException
    {
        // For example, load("t.activate", "2") writes a file named "t.activate2" holding name =
        // app, version = 2, type = t.activate, so each version gets its own source file.
        return run("command=load source=" + file(type + version, "name = app\nversion = " + version + "\ntype = " + type));
    }

    @Test
    public void componentRegistersTargetAtStartAndUnregistersItAtStop()
    {
        // Only the header is checked here, because the rows depend on which root objects are
        // registered.
        assertTrue(run("command=list").startsWith("type\trootobject\tdescription" + NL));
        node.stop();
        // Stopping ran the terminate hooks, and the expected error shows the target is gone from
        // the registry before any command is looked up.
        assertEquals("Error: unknown target \"configuration\"", run("command=list"));
    }

    @Test
    public void loadResolvesSubstitutionsAndTheStringWinsOverTheFile() throws IOException
    {
        String source = file("app.conf", "name = ${NAME}\nversion = ${VERSION}\ntype = t.load\nport = ${PORT}");
        String values = file("values", "NAME=fromfile\nVERSION=2\n");
        // File values are added first and string values second into one map, so NAME ends as
        // fromstring, VERSION=2 comes only from the file and PORT=1 only from the string.
        assertEquals("type\tname\tversion" + NL + "t.load\tfromstring\t2",
                     run("command=load source=" + source + " substitutionfile=" + values + " substitutions=\"NAME=fromstring,PORT=1\""));
    }

    @Test
    public void loadRefusesBadInput() throws IOException
    {
        String noType = file("a", "name = a\nversion = 1");
        // The expected message shows the path without the quotes that file() added; name and
        // version are present, so type is the key reported missing.
        assertEquals("Error: Cannot load " + noType.replace("\"", "") + ": it has no \"type\"", run("command=load source=" + noType));
        // Resolution skips system properties and environment variables, so an X set in the
        // environment cannot make this load succeed.
        assertTrue(run("command=load source=" + file("b", "name = b\nversion = 1\ntype = t\nx = ${X}"))
                       .contains("Could not resolve substitution to a value: ${X}"));
        // "oops" has no '=', so indexOf gives -1, which is below 1, and the assignment is refused;
        // "=x", with index 0, would be refused too.
        assertTrue(run("command=load source=" + file("c", "name = c\nversion = 1\ntype = t") + " substitutions=oops")
                       .endsWith("substitution \"oops\" is not NAME=value"));
        load("t.badload", "1");
        // The store is keyed by type, name and version, so an identical reload is refused although
        // its source file was rewritten.
        assertEquals("Error: Configuration type \"t.badload\" name \"app\" version \"1\" is already loaded", load("t.badload", "1"));
    }

    @Test
    public void loadHonoursTheThrottleUnlessIgnored() throws IOException
    {
        // With a throttle of 0 percent, used heap times 100 exceeds max heap times 0 as soon as
        // any heap is in use, so a plain load is refused.
        System.setProperty("configuration.throttle", "0");
        try
        {
            String source = file("throttled", "name = app\nversion = 1\ntype = t.throttle");
            assertTrue(run("command=load source=" + source).contains("over the throttle"));
            // Boolean parameters accept only "true" or "false"; here the check is skipped and the
            // load's row is printed.
            assertTrue(run("command=load ignorethrottle=true source=" + source).endsWith("t.throttle\tapp\t1"));
        }
        finally
        {
            // Cleared in finally so that later tests use the default throttle of 90 even when an
            // assertion fails.
            System.clearProperty("configuration.throttle");
        }
    }

    @Test
    public void activateDeactivatesTheActiveVersion() throws IOException
    {
        load("t.activate", "1");
        load("t.activate", "2");
        assertEquals("", run("command=activate type=t.activate name=app version=1"));
        // Activating version 2 turns the active version 1 of the same type and name inactive
        // first, so there is never more than one active version.
        assertEquals("", run("command=activate type=t.activate name=app version=2"));
        // Rows come in load order, because the store keeps insertion order.
        assertEquals("type\tname\tversion\tstate" + NL + "t.activate\tapp\t1\tinactive" + NL + "t.activate\tapp\t2\tactive",
                     run("command=display type=t.activate"));
        assertEquals("Error: Configuration type \"t.activate\" name \"app\" version \"3\" is not loaded",
                     run("command=activate type=t.activate name=app version=3"));
    }

    @Test
    public void deactivateTakesOnlyAnActiveConfiguration() throws IOException
    {
        load("t.deactivate", "1");
        run("command=activate type=t.deactivate name=app version=1");
        assertEquals("", run("command=deactivate type=t.deactivate name=app version=1"));
        assertTrue(run("command=display type=t.deactivate").endsWith("\tinactive"));
        // The first deactivate left the configuration inactive, so a second one is refused.
        assertEquals("Error: Configuration type \"t.deactivate\" name \"app\" version \"1\" is not active",
                     run("command=deactivate type=t.deactivate name=app version=1"));
    }

    @Test
    public void removeRefusesTheActiveConfiguration() throws IOException
    {
        load("t.remove", "1");
        load("t.remove", "2");
        run("command=activate type=t.remove name=app version=2");
        assertTrue(run("command=remove type=t.remove name=app version=2").endsWith("is active; deactivate it before removing it"));
        // Only the active version is protected; removing inactive version 1 succeeds and leaves
        // version 2 alone in the display.
        assertEquals("", run("command=remove type=t.remove name=app version=1"));
        assertEquals("type\tname\tversion\tstate" + NL + "t.remove\tapp\t2\tactive", run("command=display type=t.remove"));
    }

    @Test
    public void displayShowsHistoryOfMatchingConfigurations() throws IOException
    {
        load("t.display", "1");
        load("t.other", "1");
        run("command=activate type=t.display name=app version=1");
        // Loading records an inactive entry and activating records an active one, and t.other is
        // left out by the type filter, so the result is a header plus two rows.
        String[] rows = run("command=display type=t.display history=true").split(NL);
        assertEquals(3, rows.length);
        assertEquals("type\tname\tversion\tdate\tstate", rows[0]);
        assertTrue(rows[1].matches("t\\.display\tapp\t1\t\\d{4}-\\d\\d-\\d\\d-\\d\\d:\\d\\d:\\d\\d\tinactive"));
        assertTrue(rows[2].endsWith("\tactive"));
    }

    @Test
    public void clearHistoryDropsOlderEntries() throws IOException
    {
        load("t.clear", "1");
        load("t.kept", "1");
        // No entry predates 2000, so the load entry survives: a header plus one row gives 2 lines.
        assertEquals("", run("command=clearhistory type=t.clear date=2000-01-01-00:00:00"));
        assertEquals(2, run("command=display type=t.clear history=true").split(NL).length);
        // Every entry predates 2999, so all are dropped, and t.kept keeps its entry because the
        // type filter excludes it.
        assertEquals("", run("command=clearhistory type=t.clear date=2999-01-01-00:00:00"));
        assertEquals("type\tname\tversion\tdate\tstate", run("command=display type=t.clear history=true"));
        assertEquals(2, run("command=display type=t.kept history=true").split(NL).length);
        // A date without a time fails to parse, so the command fails before it drops any history.
        assertEquals("Error: Invalid date \"2999-01-01\", expected yyyy-MM-dd-HH:mm:ss", run("command=clearhistory date=2999-01-01"));
    }

    @Test
    public void exportWritesTheLoadedText() throws IOException
    {
        String text = "name = app\nversion = 1\ntype = t.export\nport = ${PORT}";
        // The word pattern splits only at the first '=', so the substitutions value is "PORT=1".
        run("command=load source=" + file("export.conf", text) + " substitutions=PORT=1");
        assertEquals("", run("command=export type=t.export name=app version=1 file=" + path("out.conf")));
        // Export returns the text as loaded, with ${PORT} left unresolved.
        assertEquals(text, read("out.conf"));
    }

    @Test
    public void stoppedNodeRefusesStateChanges() throws IOException
    {
        load("t.stopped", "1");
        // Node handles target=node itself: it only sets NodeState to stopped and leaves the
        // notifiers and the registered target in place.
        node.execute("target=node command=stop");
        String refused = "Error: " + ConfigurationTarget.ERROR_NODE_NOT_STARTED;
        assertEquals(refused, load("t.stopped", "2"));
        assertEquals(refused, run("command=activate type=t.stopped name=app version=1"));
        assertEquals(refused, run("command=deactivate type=t.stopped name=app version=1"));
        assertEquals(refused, run("command=remove type=t.stopped name=app version=1"));
        // Display still answers while the node is stopped, and the refused commands left the state
        // inactive.
        assertTrue(run("command=display type=t.stopped").endsWith("t.stopped\tapp\t1\tinactive"));
    }

    @Test
    public void listShowsEveryRootObjectSorted()
    {
        // Rows are sorted by type and then by root object, as the two Logging rows under different
        // types show.
        assertEquals("type\trootobject\tdescription" + NL
                         + "example.client\tClient\tClient connection" + NL
                         + "example.client\tLogging\tClient logging" + NL
                         + "example.security\tUsers\tUser accounts" + NL
                         + "example.server\tLogging\tServer logging" + NL
                         + "example.server\tServer\tServer endpoint",
                     run("command=list"));
    }

    @Test
    public void listFiltersAndRefusesBadPatterns()
    {
        // The type value is a regular expression, written \. in the command; the expected result
        // shows LOG.* selecting example.server's Logging.
        assertEquals("type\trootobject\tdescription" + NL + "example.server\tLogging\tServer logging",
                     run("command=list type=example\\.s.* rootobject=LOG.*"));
        assertEquals("Error: Invalid regular expression syntax", run("command=list type=.* rootobject=("));
        // A bad type pattern gets the syntax detail appended, while the bad rootobject pattern in
        // the line above gets only the bare message.
        assertTrue(run("command=list type=(").startsWith("Error: Invalid regular expression syntax: Unclosed group"));
        // The expected output has no rows for the plain value logging, only the header.
        assertEquals("type\trootobject\tdescription", run("command=list rootobject=logging"));
    }

    @Test
    public void generateWritesALoadableSample() throws IOException
    {
        assertEquals("", run("command=generate rootobject=Server file=" + path("all.conf")));
        assertEquals("", run("command=generate rootobject=Server requiredonly=true file=" + path("required.conf")));
        assertTrue(read("all.conf").contains("maxConnections=100"));
        // The requiredonly sample keeps the required port=8080 and leaves out the optional
        // maxConnections.
        assertTrue(!read("required.conf").contains("maxConnections") && read("required.conf").contains("port=8080"));
        // The generated sample loads without substitutions, with the type, name and version shown
        // in the expected row.
        assertEquals("type\tname\tversion" + NL + "example.server\tsample-Server\t1.0.0",
                     run("command=load source=" + path("required.conf")));
    }

    @Test
    public void generateChoosesTheRootObjectOfTheType() throws IOException
    {
        String file = " file=" + path("sample.conf");
        assertEquals("Error: No configuration type exists that contains a root object named \"Nothing\"",
                     run("command=generate rootobject=Nothing" + file));
        assertEquals("Error: Configuration type \"example.client\" has no root object named \"Nothing\"",
                     run("command=generate type=example.client rootobject=Nothing" + file));
        // Logging exists under two types, so generate refuses to choose between them without
        // type=.
        assertEquals("Error: Multiple configuration types \"example.client\", \"example.server\" contain a root object named \"Logging\", please specify the desired type",
                     run("command=generate rootobject=Logging" + file));
        assertEquals("Error: Configuration type \"example.security\" has no root object named \"Logging\"",
                     run("command=generate type=example.security rootobject=Logging" + file));
        assertEquals("Error: Configuration type \"example.client\" has no root object named \"Server\"",
                     run("command=generate type=example.client rootobject=Server" + file));
        // Naming the type settles the Logging ambiguity, and the written sample names that type.
        assertEquals("", run("command=generate type=example.client rootobject=Logging" + file));
        assertTrue(read("sample.conf").contains("type=\"example.client\""));
    }
}

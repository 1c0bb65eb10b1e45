package com.tibco.ep.dtm.administration.configuration;

import com.kabira.platform.ManagedObject;
import com.kabira.platform.OutParameter;
import com.kabira.platform.management.ColumnInfo;
import com.kabira.platform.management.Command;
import com.kabira.platform.management.Default;
import com.kabira.platform.management.InputData;
import com.kabira.platform.management.ManagedEntity;
import com.kabira.platform.management.ManagementTarget;
import com.kabira.platform.management.OutputData;
import com.kabira.platform.management.Parameter;
import com.kabira.platform.management.Target;
import com.kabira.platform.swbuiltin.AdminReport;
import com.kabira.platform.switchadmin.Configuration;
import com.kabira.platform.switchadmin.ConfigurationException;
import com.kabira.platform.switchadmin.NodeProperties;
import com.tibco.ep.dtm.configuration.hocon.schema.SchemaRegistry;
import com.tibco.ep.dtm.configuration.hocon.schema.SchemaRegistry.SchemaInfo;
import com.tibco.ep.dtm.management.ColumnType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Configuration Management Target.
 * <p/>
 * <p>This target provides tools for manipulating configuration
 * within a node.</p>
 */
@ManagementTarget(name = ConfigurationTarget.TARGET_NAME,
                  description = "Manage configuration",
                  managedEntities = {ManagedEntity.CONFIGURATION})
public class ConfigurationTarget extends Target
{
    /** Name of the target */
    final static String TARGET_NAME = "configuration";

    /** root object parameter name */
    final static String ROOT_OBJECT_PARAMETER = "rootobject";

    /** type parameter name */
    final static String TYPE_PARAMETER = "type";

    /** name parameter name */
    final static String NAME_PARAMETER = "name";

    /** version parameter name */
    final static String VERSION_PARAMETER = "version";

    /** date parameter name */
    final static String DATE_PARAMETER = "date";

    /** file parameter name */
    final static String FILE_PARAMETER = "file";

    /** history parameter name */
    final static String HISTORY_PARAMETER = "history";

    /** source parameter name */
    final static String SOURCE_PARAMETER = "source";

    // -----------------------------------------------------------------------
    // Commands
    // -----------------------------------------------------------------------

    /** Activate command name */
    final static String ACTIVATE_COMMAND = "activate";

    /** Clear history command name */
    final static String CLEAR_HISTORY_COMMAND = "clearhistory";

    /** Deactivate command name */
    final static String DEACTIVATE_COMMAND = "deactivate";

    /** Display command name */
    final static String DISPLAY_COMMAND = "display";

    /** Export command name */
    final static String EXPORT_COMMAND = "export";

    /** Generate command name */
    final static String GENERATE_COMMAND = "generate";

    /** List command name */
    final static String LIST_COMMAND = "list";

    /** Load command name */
    final static String LOAD_COMMAND = "load";

    /** Remove command name */
    final static String REMOVE_COMMAND = "remove";

    // -----------------------------------------------------------------------
    // Columns
    // -----------------------------------------------------------------------

    /** Type column */
    final static String TYPE_COLUMN = "type";

    /** Name column */
    final static String NAME_COLUMN = "name";

    /** Version column */
    final static String VERSION_COLUMN = "version";

    /** Data column */
    final static String DATA_COLUMN = "data";

    /** root object column */
    final static String ROOT_OBJECT_COLUMN = "rootobject";

    /** description column */
    final static String DESC_COLUMN = "description";

    /** Ignore Throttle parameter name */
    final static String IGNORE_THROTTLE_PARAMETER = "ignorethrottle";

    /** Required Only parameter name */
    final static String REQUIRED_ONLY_PARAMETER ="requiredonly";

    /** Substitutions parameter name */
    final static String SUBSTITUTIONS_PARAMETER = "substitutions";

    /** Substitution file parameter name */
    final static String SUBSTITUTION_FILE_PARAMETER = "substitutionfile";

    /* String pattern used to indicate case insensitive regular expressions */
    private final static String INSENSITIVE_PREFIX = "(?i:";
    // Wrapping a regex with the prefix and this suffix makes the whole expression
    // case-insensitive, e.g. "node.*" becomes "(?i:node.*)".
    private final static String INSENSITIVE_SUFFIX = ")";

    // -----------------------------------------------------------------------
    // Error messages
    // -----------------------------------------------------------------------

    /* Error message indicating the node is not started */
    final static String ERROR_NODE_NOT_STARTED = "Cannot execute this command because the node is not started.";


    /**
     * Activate configuration
     *
     * @param type Configuration type
     * @param name Configuration name
     * @param version Configuration version
     */
    @Command(description = "Activate configuration")
    public void activate(@Parameter(name = TYPE_PARAMETER,
                                    description = "Configuration type",
                                    required = true) String type,
                         @Parameter(name = NAME_PARAMETER,
                                    description = "Configuration name",
                                    required = true) String name,
                         @Parameter(name = VERSION_PARAMETER,
                                    description = "Configuration version",
                                    required = true) String version)
    {
        /* Verify the node has been started */
        if(nodeStopped())
        {
            // Node-state-dependent commands check this first, so nothing is changed on a node that
            // is not running.
            commandFailed(ERROR_NODE_NOT_STARTED);
            // Returning here keeps commandComplete from also being reported after the failure.
            return;
        }

        /* Create a configuration object */
        Configuration configuration = new Configuration(type, name, version);

        /* Activate the configuration */
        try
        {
            // Any ConfigurationException ends the command, with its message passed to the client
            // unchanged.
            configuration.activate();
        }
        catch(ConfigurationException ex)
        {
            /* Report the failure */
            commandFailed(ex.getMessage());
            return;
        }

        /* Return results */
        commandComplete();
    }

    /**
     * clear configuration state change history
     *
     * @param type Configuration type
     * @param name Configuration name
     * @param version Configuration version
     * @param date Date threshold (%Y-%m-%d-%H:%M:%S)
     */
    @Command(description = "Clear configuration state change history")
    public void clearhistory(@Parameter(name = TYPE_PARAMETER,
                                        description = "Configuration type",
                                        required = false) String type,
                             @Parameter(name = NAME_PARAMETER,
                                        description = "Configuration name",
                                        required = false) String name,
                             @Parameter(name = VERSION_PARAMETER,
                                        description = "Configuration version",
                                        required = false) String version,
                             @Parameter(name = DATE_PARAMETER,
                                        description = "Older than date (%Y-%m-%d-%H:%M:%S)",
                                        required = false) String date)
    {
        /* Create a configuration object */
        Configuration configuration = new Configuration(type, name, version);

        /* Clear the configuration history */
        try
        {
            // All four arguments are optional, so any of them may be null here; they are passed on
            // unchanged.
            configuration.clearHistory(date);
        }
        catch(ConfigurationException ex)
        {
            /* Report the failure */
            commandFailed(ex.getMessage());
            return;
        }

        /* Return results */
        commandComplete();
    }

    /**
     * Deactivate configuration
     *
     * @param type Configuration type
     * @param name Configuration name
     * @param version Configuration version
     */
    @Command(description = "Deactivate configuration")
    public void deactivate(@Parameter(name = TYPE_PARAMETER,
                                      description = "Configuration type",
                                      required = true) String type,
                           @Parameter(name = NAME_PARAMETER,
                                      description = "Configuration name",
                                      required = true) String name,
                           @Parameter(name = VERSION_PARAMETER,
                                      description = "Configuration version",
                                      required = true) String version)
    {
        /* Verify the node has been started */
        if(nodeStopped())
        {
            commandFailed(ERROR_NODE_NOT_STARTED);
            return;
        }


        /* Create a configuration object */
        Configuration configuration = new Configuration(type, name, version);

        /* Deactivate the configuration */
        try
        {
            configuration.deactivate();
        }
        catch(ConfigurationException ex)
        {
            /* Report the failure */
            commandFailed(ex.getMessage());
            return;
        }

        /* Return results */
        commandComplete();
    }

    /**
     * Display configuration
     *
     * @param type Configuration type
     * @param name Configuration name
     * @param version Configuration version
     * @param history Display history
     */
    @Command(description = "Display loaded configuration")
    public void display(@Parameter(name = TYPE_PARAMETER,
                                   description = "Configuration type",
                                   required = false) String type,
                        @Parameter(name = NAME_PARAMETER,
                                   description = "Configuration name",
                                   required = false) String name,
                        @Parameter(name = VERSION_PARAMETER,
                                   description = "Configuration version",
                                   required = false) String version,
                        @Parameter(name = HISTORY_PARAMETER,
                                   description = "Display confguration history",
                                   required = false,
                                   defaultValue = @Default("false")) Boolean history)
    {
        /* Create a configuration object */
        Configuration configuration = new Configuration(type, name, version);

        /* Display the configuration */
        byte[] encodedReport = null;
        // encodedReport is only read after this call succeeds; the null initial value never
        // reaches AdminReport.
        try
        {
            encodedReport = configuration.display(history);
        }
        catch(ConfigurationException ex)
        {
            /* Report the failure */
            commandFailed(ex.getMessage());
            return;
        }

        /* Decode the report into an admin report object */
        AdminReport adminReport = new AdminReport();
        // AdminReport is a managed object that is deleted explicitly once the rows are copied out,
        // so every read from it must happen before that delete.
        adminReport.setReport(encodedReport);

        /* Set the columns */
        String[] columnNames = adminReport.getReportColumnNames();
        // Names, types and unique ids are parallel arrays indexed by column position.
        int[] columnTypes = adminReport.getReportColumnTypes();
        String[] columnUniqueIds = adminReport.getReportColumnUniqueIds();

        // These length checks run only when assertions are enabled; otherwise a shorter array
        // surfaces as an index error in the loop below.
        assert(columnNames.length == columnTypes.length):
            columnNames.length + " != " + columnTypes.length;
        assert(columnTypes.length == columnUniqueIds.length):
            columnTypes.length + " != " + columnUniqueIds.length;

        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        // One builder serves every column; it is reset before each column so settings from the
        // previous column do not carry over.
        ColumnInfo.Builder builder = new ColumnInfo.Builder();

        for(int index = 0; index < columnNames.length; index++)
        {
            builder.reset();
            columns.add(builder.withName(columnNames[index])
                               .withType(ColumnType.fromInt(columnTypes[index]))
                               .withUniqueIdentifierParameter(columnUniqueIds[index])
                               .build());
        }

        // Columns are set before any row is added; each row's cells are in this column order.
        setColumns(columns);

        /* Add the rows */
        for(String[] row: adminReport.getReportData())
        {
            // Each row is a String array in the same order as columnNames.
            addRow(row);
        }

        /* Clean up */
        ManagedObject.delete(adminReport);

        /* Return results */
        commandComplete();
    }

    /**
     * Export configuration
     *
     * @param type Configuration type
     * @param name Configuration name
     * @param version Configuration version
     * @param file Output file
     */
    @Command(description = "Export configuration to a file")
    public void export(@Parameter(name = TYPE_PARAMETER,
                                  description = "Configuration type",
                                  required = true) String type,
                       @Parameter(name = NAME_PARAMETER,
                                  description = "Configuration name",
                                  required = true) String name,
                       @Parameter(name = VERSION_PARAMETER,
                                  description = "Configuration version",
                                  required = true) String version,
                       @Parameter(name = FILE_PARAMETER,
                                  description = "Client-side file for the exported configuration",
                                  required = true) OutputData file)
    {
        /* Create a configuration object */
        Configuration configuration = new Configuration(type, name, version);

        /* Export the configuration */
        String exportedData = "";
        // exportedData is only written out after export succeeds; the empty initial value is never
        // written.
        try
        {
            exportedData = configuration.export();
        }
        catch(ConfigurationException ex)
        {
            /* Report the failure */
            commandFailed(ex.getMessage());
            return;
        }

        /* Write to file */
        try
        {
            file.outputStream().write(exportedData.getBytes());
        }
        catch(IOException ex)
        {
            /* Report the failure */
            commandFailed("Error writing to output file: " + ex.getMessage());
            return;
        }

        /* Return results */
        commandComplete();
    }

    /**
     * Generate a sample configuration for a given root object
     *
     * @param type           optional configuration type name
     * @param rootObjectName required configuration root object name
     * @param requiredOnly   true to include only required properties in the document
     * @param outputData     client side file for the generated document
     */
    @Command(description = "Generate a sample configuration")
    public void generate(@Parameter(name = TYPE_PARAMETER,
                                    description = "Configuration type",
                                    required = false) String type,
                         @Parameter(name = ROOT_OBJECT_PARAMETER,
                                    description = "Configuration root object name",
                                    required = true) String rootObjectName,
                         @Parameter(name = REQUIRED_ONLY_PARAMETER,
                                    description = "Generate required properties only",
                                    required = false,
                                    defaultValue = @Default("false")) Boolean requiredOnly,
                         @Parameter(name = FILE_PARAMETER,
                                    description = "Client-side file for the generated configuration",
                                    required = true) OutputData outputData)
    {
        // The root object name is passed through Pattern.quote below, so it matches literally:
        // "a.b" does not match "axb".
        SchemaRegistry reg = new SchemaRegistry();

        /* Find all configuration types with a root object with the given name */
        Set<SchemaInfo> matchingClasses = reg.getSchemaInfoMatchingConfigClassNamePattern(Pattern.quote(rootObjectName));
        SchemaInfo matchingInfo = null;

        /* No matches */
        if (matchingClasses.size() == 0)
        {
            // When nothing matches, type only selects which error message is reported.
            if (type == null)
            {
                // MessageFormat treats an apostrophe in the pattern as a quote, so one added to
                // these messages must be doubled.
                commandFailed(MessageFormat.format(
                    "No configuration type exists that contains a root object named \"{0}\"",
                    rootObjectName
                ));
            }
            else
            {
                commandFailed(MessageFormat.format(
                    "Configuration type \"{0}\" has no root object named \"{1}\"",
                    type,
                    rootObjectName
                ));
            }
            return;
        }

        /* Multiple matches found */
        if (matchingClasses.size() > 1)
        {
            /* The caller didn't specify a type so we cannot generate a document */
            if (type == null)
            {
                // Builds a list such as "A", "B", for the message; the trailing separator is cut
                // off below.
                StringBuilder sb = new StringBuilder();
                for (SchemaInfo info : matchingClasses)
                {
                    sb.append('"');
                    sb.append(info.getConfigType());
                    sb.append('"');
                    sb.append(", ");
                }
                // Drops the final ", " (2 characters). The set holds at least two entries here, so
                // the builder is never shorter than that.
                sb.setLength(sb.length() - 2);
                commandFailed(MessageFormat.format(
                    "Multiple configuration types {0} contain a root object named \"{1}\", please specify the desired type",
                    sb,
                    rootObjectName
                ));
                return;
            }

            /* User specified a type, find a matching root object in that type */
            for (SchemaInfo info : matchingClasses)
            {
                // Type must match exactly, including case.
                if (info.getConfigType().equals(type))
                {
                    /* We've found our match */
                    matchingInfo = info;
                    break;
                }
            }

            // Still null means a type was given but none of the matching root objects belong to
            // it.
            if (matchingInfo == null)
            {
                commandFailed(MessageFormat.format(
                    "Configuration type \"{0}\" has no root object named \"{1}\"",
                    type,
                    rootObjectName
                ));
                return;
            }
        }

        /* Single match */
        else
        {
            /* Root object is unique, fetch "first" element in set */
            matchingInfo = matchingClasses.iterator().next();

            /* If there is type information, ensure it is the same as the unique object had */
            if (type != null && !type.equals(matchingInfo.getConfigType()))
            {
                // With a single match, a given type must equal that match's type exactly;
                // otherwise it fails with the same message as an unmatched type.
                commandFailed(MessageFormat.format(
                    "Configuration type \"{0}\" has no root object named \"{1}\"",
                    type,
                    rootObjectName
                ));
                return;
            }
        }

        /* Should never happen, but if it does, we need to avoid NPEs! */
        assert(matchingInfo != null) : "expected schema information but was null";

        /* Generate the sample document */
        String generated = matchingInfo.getSampleDocument(requiredOnly);

        /* Write to file */
        try
        {
            // requiredOnly selects whether the sample holds only required properties.
            outputData.outputStream().write(generated.getBytes());
        }
        catch(IOException ex)
        {
            /* Report the failure */
            commandFailed("Error writing to output file: " + ex.getMessage());
            return;
        }

        /* Return results */
        commandComplete();
    }

    /**
     * List supported configurations
     * @param  type  Configuration type pattern
     * @param  rootObjectName  Root object name pattern
     */
    @Command(description = "List available configuration types and their root objects")
    public void list(@Parameter(name = TYPE_PARAMETER,
                                description = "Configuration type regular expression",
                                required = false) String type,
                     @Parameter(name = ROOT_OBJECT_PARAMETER,
                                description = "Configuration root object name regular expression",
                                required = false) String rootObjectName)
    {
        // A PatternSyntaxException thrown anywhere in this block is reported by the outer catch
        // with its detail message.
        try {
            SchemaRegistry reg = new SchemaRegistry();

            Set<SchemaInfo> results;

            /* Both type and rootobject are empty, list everything */
            if (type == null && rootObjectName == null)
            {
                // ".*" matches every type name, so everything is listed.
                results = reg.getSchemaInfoMatchingConfigTypePattern(".*");
            }

            /* type is specified */
            else if (type != null)
            {
                /* filter by type */
                results = reg.getSchemaInfoMatchingConfigTypePattern(type);

                /* if rootobject is specified, we must filter results further with insensitive matching */
                if (rootObjectName != null)
                {
                    /* Validate the regular expression syntax */
                    try
                    {
                        // Compiled only to check syntax, before wrapping. Wrapping can turn
                        // invalid input valid: ")(" becomes "(?i:)()", which compiles.
                        Pattern.compile(rootObjectName);
                    }
                    catch (PatternSyntaxException e)
                    {
                        commandFailed("Invalid regular expression syntax");
                        return;
                    }

                    /* Take whatever the user provides and ensure case insensitivity */
                    final String insensitivePattern;
                    // Leaves input that already starts with "(?i:" and ends with ")" unchanged, so
                    // it is not wrapped twice: "(?i:node)" stays, "node" becomes "(?i:node)".
                    if (rootObjectName.startsWith(INSENSITIVE_PREFIX) && rootObjectName.endsWith(INSENSITIVE_SUFFIX))
                    {
                        /* Already has prefix and suffix, no change needed */
                        insensitivePattern = rootObjectName;
                    }
                    else
                    {
                        /* Add prefix and suffix to provided regex */
                        insensitivePattern = (INSENSITIVE_PREFIX + rootObjectName + INSENSITIVE_SUFFIX);
                    }

                    /* Filter out using pattern match */
                    Iterator<SchemaInfo> i = results.iterator();
                    // Entries are removed through the iterator; removing them from the set
                    // directly during iteration would throw ConcurrentModificationException.
                    while (i.hasNext())
                    {
                        SchemaInfo info = i.next();
                        // Pattern.matches requires the whole class name to match, not a substring:
                        // "node" does not match "NodeConfig", but "node.*" does.
                        if (!Pattern.matches(insensitivePattern, info.getConfigClassName()))
                        {
                            i.remove();
                        }
                    }
                }
            }

            /* only rootobject specified */
            else if (rootObjectName != null)
            {
                // Unlike the type-plus-rootobject path, this pattern is not wrapped for case
                // insensitivity.
                results = reg.getSchemaInfoMatchingConfigClassNamePattern(rootObjectName);
            }
            else
            {
                results = null;
                assert(false) : "unexpected null results";
            }

            /* set up output columns */
            setColumns(Arrays.asList(TYPE_COLUMN, ROOT_OBJECT_COLUMN, DESC_COLUMN),
                       Arrays.asList(ColumnType.STRING, ColumnType.STRING, ColumnType.STRING));

            /* walk the result set */
            for (SchemaRegistry.SchemaInfo info : new TreeSet<SchemaInfo>(results))
            {
                // Rows come out in SchemaInfo's natural order because of the TreeSet copy, and
                // entries that compare equal appear only once.
                addRow(info.getConfigType(),
                       info.getConfigClassName(),
                       info.getLabel());
            }
            commandComplete();
        }
        catch (PatternSyntaxException e)
        {
            // Reports the parser's detail message, unlike the earlier root object syntax check,
            // which reports only a short message.
            commandFailed("Invalid regular expression syntax: " + e.getMessage());
        }
    }

    /**
     * Load configuration
     *
     * @param source Source file
     * @param ignoreThrottle Ignore the throttle check
     * @param substitutions Substitution string
     * @param substitutionsFile Substitution file
     */
    @Command(description = "Load a configuration file")
    public void load(@Parameter(name = SOURCE_PARAMETER,
                                description = "Configuration file",
                                required = true) InputData source,
                     @Parameter(name = IGNORE_THROTTLE_PARAMETER,
                                description = "Load when throttle utilization is exceeeded",
                                required = false,
                                defaultValue = @Default("false")) Boolean ignoreThrottle,
                     @Parameter(name = SUBSTITUTIONS_PARAMETER,
                                description = "Comma-separated list of <name>=<value> substitution variable values",
                                required = false) String substitutions,
                     @Parameter(name = SUBSTITUTION_FILE_PARAMETER,
                                description = "File containing <name>=<value> substitution variable values",
                                required = false) InputData substitutionsFile)
    {
        // substitutionsFileData stays empty when no substitution file is given, and is passed to
        // Configuration.load that way.
        String configData = "";
        String substitutionsFileData = "";
        Configuration configuration = null;

        /* Verify the node has been started */
        if(nodeStopped())
        {
            // Checked before either input is read, so a stopped node fails without consuming the
            // client's data.
            commandFailed(ERROR_NODE_NOT_STARTED);
            return;
        }

        /* read data from file */
        try
        {
            // Both inputs are read completely before loading; an IOException from either one fails
            // the command before anything is loaded.
            configData = readData(source.inputStream());

            if(substitutionsFile != null)
            {
                substitutionsFileData = readData(substitutionsFile.inputStream());
            }
        }
        catch (IOException ex)
        {
            commandFailed(ex.getMessage());
            return;
        }

        /* Load the configuration */
        try
        {
            // source.source() is passed along with the text as the origin of the data;
            // ignoreThrottle defaults to false.
            configuration = Configuration.load(source.source(),
                                               configData,
                                               substitutions,
                                               substitutionsFileData,
                                               ignoreThrottle);
        }
        catch(ConfigurationException ex)
        {
            /* Report the failure */
            commandFailed(ex.getMessage());
            return;
        }

        /* Display the loaded configuration */
        setColumns(Arrays.asList(TYPE_COLUMN,
                                 NAME_COLUMN,
                                 VERSION_COLUMN),
                   Arrays.asList(ColumnType.STRING,
                                 ColumnType.STRING,
                                 ColumnType.STRING));

        /* Add the row */
        addRow(configuration.type, configuration.name, configuration.version);

        /* Return results */
        commandComplete();
    }

    /**
     * Read data from an input stream
     *
     * @param  source  Source input stream
     */
    private String readData(InputStream source)
        throws IOException
    {
        // Reads until end of stream in 1024-byte chunks. An empty stream yields an empty string.
        ByteArrayOutputStream configData = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        int length;
        while ((length = source.read(buffer)) != -1)
        {
            configData.write(buffer,0, length);
        }

        // Decoding happens once, after all bytes are collected, so a multi-byte UTF-8 character
        // split across two chunks still decodes correctly.
        return configData.toString(StandardCharsets.UTF_8.name());
    }

    /**
     * Remove configuration
     *
     * @param type Configuration type
     * @param name Configuration name
     * @param version Configuration version
     */
    @Command(description = "Remove configuration")
    public void remove(@Parameter(name = TYPE_PARAMETER,
                                  description = "Configuration type",
                                  required = true) String type,
                       @Parameter(name = NAME_PARAMETER,
                                  description = "Configuration name",
                                  required = true) String name,
                       @Parameter(name = VERSION_PARAMETER,
                                  description = "Configuration version",
                                  required = true) String version)
    {
        /* Verify the node has been started */
        if(nodeStopped())
        {
            commandFailed(ERROR_NODE_NOT_STARTED);
            return;
        }

        /* Create a configuration object */
        Configuration configuration = new Configuration(type, name, version);

        /* Remove the configuration */
        try
        {
            // Any ConfigurationException ends the command with its message passed to the client
            // unchanged.
            configuration.remove();
        }
        catch(ConfigurationException ex)
        {
            /* Report the failure */
            commandFailed(ex.getMessage());
            return;
        }

        /* Return results */
        commandComplete();
    }

    /**
     * Return true if the node is stopped, false otherwise
     */
    private boolean nodeStopped()
    {
        /* Create a java string wrapper for the return value */
        OutParameter<String> outParameter = new OutParameter<String>();
        // Any state other than exactly "running" counts as stopped, including states reached while
        // starting or stopping.
        NodeProperties.getValue("NodeState", outParameter);

        /* Check the return state */
        return !outParameter.getValue().equals("running");
    }
}

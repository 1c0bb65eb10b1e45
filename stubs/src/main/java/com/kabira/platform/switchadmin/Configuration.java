// Part of the node runtime's stand-in: the node's configuration store. Loaded configurations are
// kept in memory with their state and a dated history of their state changes; a Configuration
// made with a type, name and version is a handle on the loaded one, or a filter where some are null.
package com.kabira.platform.switchadmin;

import com.tibco.ep.dtm.management.ColumnType;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigException;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigParseOptions;
import com.typesafe.config.ConfigResolveOptions;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Configuration
{
    /** Format of history dates and of the clearHistory date */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH:mm:ss");

    /** System property: the heap utilization, in percent, above which load is refused */
    private static final String THROTTLE_PROPERTY = "configuration.throttle";

    private static final String ACTIVE = "active";
    private static final String INACTIVE = "inactive";

    /** Loaded configurations in load order, by type, name and version */
    private static final Map<List<String>, Configuration> STORE = new LinkedHashMap<>();

    public final String type;
    public final String name;
    public final String version;

    private String text;
    private String state;
    private final List<Change> history = new ArrayList<>();

    private record Change(LocalDateTime date, String state)
    {
    }

    public Configuration(String type, String name, String version)
    {
        this.type = type;
        this.name = name;
        this.version = version;
    }

    /**
     * Load a configuration
     *
     * @param source Where the data comes from
     * @param data HOCON text, with top-level name, version and type
     * @param substitutions NAME=value,NAME=value substitution values, or null
     * @param substitutionsFileData NAME=value lines; the substitutions string wins over them
     * @param ignoreThrottle Load even when the heap is over its throttle
     * @return The loaded configuration, inactive
     */
    public static Configuration load(String source,
                                     String data,
                                     String substitutions,
                                     String substitutionsFileData,
                                     Boolean ignoreThrottle) throws ConfigurationException
    {
        Runtime runtime = Runtime.getRuntime();
        int throttle = Integer.getInteger(THROTTLE_PROPERTY, 90);
        if (!ignoreThrottle && (runtime.totalMemory() - runtime.freeMemory()) * 100 > runtime.maxMemory() * throttle)
        {
            throw new ConfigurationException("Cannot load " + source + ": heap utilization is over the throttle of "
                + throttle + "%, load with ignorethrottle=true to load anyway");
        }

        Map<String, String> values = new HashMap<>();
        addValues(values, substitutionsFileData.split("\\R"), source);
        if (substitutions != null)
        {
            addValues(values, substitutions.split(","), source);
        }

        Configuration configuration;
        try
        {
            Config config = ConfigFactory.parseString(data, ConfigParseOptions.defaults().setOriginDescription(source))
                .withFallback(ConfigFactory.parseMap(values))
                .resolve(ConfigResolveOptions.noSystem());
            for (String key : List.of("name", "version", "type"))
            {
                if (!config.hasPath(key))
                {
                    throw new ConfigurationException("Cannot load " + source + ": it has no \"" + key + "\"");
                }
            }
            configuration = new Configuration(config.getString("type"), config.getString("name"), config.getString("version"));
        }
        catch (ConfigException ex)
        {
            throw new ConfigurationException("Cannot load " + source + ": " + ex.getMessage());
        }

        if (STORE.containsKey(configuration.key()))
        {
            throw new ConfigurationException(configuration + " is already loaded");
        }
        configuration.text = data;
        configuration.change(INACTIVE);
        STORE.put(configuration.key(), configuration);
        return configuration;
    }

    private static void addValues(Map<String, String> values, String[] assignments, String source)
        throws ConfigurationException
    {
        for (String assignment : assignments)
        {
            if (assignment.isBlank())
            {
                continue;
            }
            int equals = assignment.indexOf('=');
            if (equals < 1)
            {
                throw new ConfigurationException("Cannot load " + source + ": substitution \""
                    + assignment + "\" is not NAME=value");
            }
            values.put(assignment.substring(0, equals).trim(), assignment.substring(equals + 1).trim());
        }
    }

    /**
     * Activate; the active version of the same type and name is deactivated
     */
    public void activate() throws ConfigurationException
    {
        Configuration loaded = loaded();
        if (loaded.state.equals(ACTIVE))
        {
            throw new ConfigurationException(this + " is already active");
        }
        for (Configuration other : STORE.values())
        {
            if (other.state.equals(ACTIVE) && other.type.equals(type) && other.name.equals(name))
            {
                other.change(INACTIVE);
            }
        }
        loaded.change(ACTIVE);
    }

    public void deactivate() throws ConfigurationException
    {
        Configuration loaded = loaded();
        if (!loaded.state.equals(ACTIVE))
        {
            throw new ConfigurationException(this + " is not active");
        }
        loaded.change(INACTIVE);
    }

    public void remove() throws ConfigurationException
    {
        if (loaded().state.equals(ACTIVE))
        {
            throw new ConfigurationException(this + " is active; deactivate it before removing it");
        }
        STORE.remove(key());
    }

    /**
     * Drop history entries of the matching configurations
     *
     * @param date Drop only entries older than this date (yyyy-MM-dd-HH:mm:ss), or null for all
     */
    public void clearHistory(String date) throws ConfigurationException
    {
        LocalDateTime before;
        try
        {
            before = date == null ? LocalDateTime.MAX : LocalDateTime.parse(date, DATE_FORMAT);
        }
        catch (DateTimeParseException ex)
        {
            throw new ConfigurationException("Invalid date \"" + date + "\", expected yyyy-MM-dd-HH:mm:ss");
        }
        for (Configuration configuration : matching())
        {
            configuration.history.removeIf(change -> change.date.isBefore(before));
        }
    }

    /**
     * Report the matching configurations
     *
     * @param history One row per state change instead of one per configuration
     * @return The report, encoded as AdminReport decodes it
     */
    public byte[] display(Boolean history) throws ConfigurationException
    {
        List<String> columns = history
            ? List.of("type", "name", "version", "date", "state")
            : List.of("type", "name", "version", "state");
        List<String[]> rows = new ArrayList<>();
        for (Configuration configuration : matching())
        {
            if (!history)
            {
                rows.add(new String[] {configuration.type, configuration.name, configuration.version, configuration.state});
                continue;
            }
            for (Change change : configuration.history)
            {
                rows.add(new String[] {configuration.type, configuration.name, configuration.version,
                                       DATE_FORMAT.format(change.date), change.state});
            }
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream output = new DataOutputStream(bytes))
        {
            output.writeInt(columns.size());
            for (String column : columns)
            {
                output.writeUTF(column);
                output.writeInt(ColumnType.STRING.ordinal());
                output.writeUTF(List.of("type", "name", "version").contains(column) ? column : "");
            }
            output.writeInt(rows.size());
            for (String[] row : rows)
            {
                for (String cell : row)
                {
                    output.writeUTF(cell);
                }
            }
        }
        catch (IOException ex)
        {
            throw new UncheckedIOException(ex);
        }
        return bytes.toByteArray();
    }

    /**
     * @return The configuration's text as it was loaded
     */
    public String export() throws ConfigurationException
    {
        return loaded().text;
    }

    @Override
    public String toString()
    {
        return "Configuration type \"" + type + "\" name \"" + name + "\" version \"" + version + "\"";
    }

    private List<String> key()
    {
        return List.of(type, name, version);
    }

    private Configuration loaded() throws ConfigurationException
    {
        Configuration loaded = STORE.get(key());
        if (loaded == null)
        {
            throw new ConfigurationException(this + " is not loaded");
        }
        return loaded;
    }

    /** The loaded configurations that match this one's type, name and version; null matches any */
    private List<Configuration> matching()
    {
        List<Configuration> matching = new ArrayList<>();
        for (Configuration configuration : STORE.values())
        {
            if ((type == null || type.equals(configuration.type))
                && (name == null || name.equals(configuration.name))
                && (version == null || version.equals(configuration.version)))
            {
                matching.add(configuration);
            }
        }
        return matching;
    }

    private void change(String state)
    {
        this.state = state;
        history.add(new Change(LocalDateTime.now(), state));
    }
}

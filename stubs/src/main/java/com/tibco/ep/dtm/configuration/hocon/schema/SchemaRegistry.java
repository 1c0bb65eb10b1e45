// Part of the node runtime's stand-in: the registry of configuration schemas, read from the
// schemas.conf data file beside this class.
package com.tibco.ep.dtm.configuration.hocon.schema;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigObject;
import com.typesafe.config.ConfigRenderOptions;
import com.typesafe.config.ConfigValue;
import com.typesafe.config.ConfigValueFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.regex.Pattern;

public class SchemaRegistry
{
    private final List<SchemaInfo> schemas = new ArrayList<>();

    public SchemaRegistry()
    {
        ConfigObject types = ConfigFactory.parseResources(SchemaRegistry.class, "schemas.conf").getObject("types");
        for (Map.Entry<String, ConfigValue> type : types.entrySet())
        {
            for (Map.Entry<String, ConfigValue> root : ((ConfigObject) type.getValue()).entrySet())
            {
                Config rootObject = ((ConfigObject) root.getValue()).toConfig();
                schemas.add(new SchemaInfo(type.getKey(), root.getKey(), rootObject.getString("label"),
                                           rootObject.getObject("properties")));
            }
        }
    }

    /**
     * @param regex Pattern that the whole configuration type matches
     * @return The matching root objects
     */
    public Set<SchemaInfo> getSchemaInfoMatchingConfigTypePattern(String regex)
    {
        return matching(regex, SchemaInfo::getConfigType);
    }

    /**
     * @param regex Pattern that the whole root object name matches
     * @return The matching root objects
     */
    public Set<SchemaInfo> getSchemaInfoMatchingConfigClassNamePattern(String regex)
    {
        return matching(regex, SchemaInfo::getConfigClassName);
    }

    private Set<SchemaInfo> matching(String regex, Function<SchemaInfo, String> field)
    {
        Pattern pattern = Pattern.compile(regex);
        Set<SchemaInfo> matching = new TreeSet<>();
        for (SchemaInfo schema : schemas)
        {
            if (pattern.matcher(field.apply(schema)).matches())
            {
                matching.add(schema);
            }
        }
        return matching;
    }

    /**
     * A root object of a configuration type
     */
    public static class SchemaInfo implements Comparable<SchemaInfo>
    {
        private final String configType;
        private final String configClassName;
        private final String label;
        private final ConfigObject properties;

        SchemaInfo(String configType, String configClassName, String label, ConfigObject properties)
        {
            this.configType = configType;
            this.configClassName = configClassName;
            this.label = label;
            this.properties = properties;
        }

        public String getConfigType()
        {
            return configType;
        }

        public String getConfigClassName()
        {
            return configClassName;
        }

        public String getLabel()
        {
            return label;
        }

        /**
         * @param requiredOnly Only the required properties
         * @return A configuration file with this root object and its sample properties
         */
        public String getSampleDocument(boolean requiredOnly)
        {
            Map<String, Object> sample = new TreeMap<>();
            for (Map.Entry<String, ConfigValue> property : properties.entrySet())
            {
                Config definition = ((ConfigObject) property.getValue()).toConfig();
                if (!requiredOnly || definition.getBoolean("required"))
                {
                    sample.put(property.getKey(), definition.getValue("sample").unwrapped());
                }
            }
            Map<String, Object> document = Map.of("name", "sample-" + configClassName,
                                                  "version", "1.0.0",
                                                  "type", configType,
                                                  "configuration", Map.of(configClassName, sample));
            return ConfigValueFactory.fromMap(document).toConfig().root()
                .render(ConfigRenderOptions.defaults().setOriginComments(false).setComments(false).setJson(false));
        }

        @Override
        public int compareTo(SchemaInfo other)
        {
            int compared = configType.compareTo(other.configType);
            return compared != 0 ? compared : configClassName.compareTo(other.configClassName);
        }

        @Override
        public boolean equals(Object other)
        {
            return other instanceof SchemaInfo && compareTo((SchemaInfo) other) == 0;
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(configType, configClassName);
        }
    }
}

// Part of the node runtime's stand-in: the base of management targets, the registry of targets,
// and the dispatch of an admin client's command to a new instance of the registered target.
package com.kabira.platform.management;

import com.tibco.ep.dtm.management.ColumnType;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Target
{
    /** Registered targets by name */
    private static final Map<String, Class<? extends Target>> TARGETS = new ConcurrentHashMap<>();

    private List<String> columns = new ArrayList<>();
    private final List<String[]> rows = new ArrayList<>();
    private String failure;
    private boolean complete;

    /**
     * Register a management target under the name of its ManagementTarget annotation
     *
     * @param target Target class
     */
    public static void register(Class<? extends Target> target)
    {
        TARGETS.put(target.getAnnotation(ManagementTarget.class).name(), target);
    }

    /**
     * Unregister a management target
     *
     * @param name Target name
     */
    public static void unregister(String name)
    {
        TARGETS.remove(name);
    }

    protected void setColumns(List<ColumnInfo> columns)
    {
        this.columns = new ArrayList<>();
        for (ColumnInfo column : columns)
        {
            this.columns.add(column.name);
        }
    }

    /**
     * The types list is not used in this stub: only the names are kept, so every column prints as
     * plain text with no type.
     */
    protected void setColumns(List<String> names, List<ColumnType> types)
    {
        this.columns = new ArrayList<>(names);
    }

    protected void addRow(String... row)
    {
        rows.add(row);
    }

    protected void commandFailed(String message)
    {
        failure = message;
    }

    protected void commandComplete()
    {
        complete = true;
    }

    /**
     * Run a command of a registered target
     *
     * @param targetName Target name
     * @param commandName Command name
     * @param values Parameter values by parameter name
     * @return The columns and rows that the command set, tab separated, or its failure
     */
    public static String execute(String targetName, String commandName, Map<String, String> values)
    {
        Class<? extends Target> type = TARGETS.get(targetName);
        if (type == null)
        {
            return "Error: unknown target \"" + targetName + "\"";
        }
        Method method = null;
        for (Method candidate : type.getMethods())
        {
            if (candidate.getName().equals(commandName) && candidate.isAnnotationPresent(Command.class))
            {
                method = candidate;
            }
        }
        if (method == null)
        {
            return "Error: unknown command \"" + commandName + "\" of target \"" + targetName + "\"";
        }

        List<Closeable> files = new ArrayList<>();
        Set<String> unknown = new HashSet<>(values.keySet());
        java.lang.reflect.Parameter[] parameters = method.getParameters();
        Object[] arguments = new Object[parameters.length];
        try
        {
            for (int index = 0; index < parameters.length; index++)
            {
                Parameter parameter = parameters[index].getAnnotation(Parameter.class);
                String value = values.get(parameter.name());
                unknown.remove(parameter.name());
                if (value == null && parameter.required())
                {
                    return "Error: missing required parameter \"" + parameter.name() + "\"";
                }
                if (value == null && !parameter.defaultValue().value().isEmpty())
                {
                    value = parameter.defaultValue().value();
                }
                arguments[index] = value == null ? null : convert(parameters[index].getType(), parameter.name(), value, files);
            }
            if (!unknown.isEmpty())
            {
                return "Error: unknown parameter " + unknown + " of command \"" + commandName + "\"";
            }
            Target target = type.getDeclaredConstructor().newInstance();
            method.invoke(target, arguments);
            return target.result();
        }
        catch (IllegalArgumentException ex)
        {
            return "Error: " + ex.getMessage();
        }
        catch (InvocationTargetException ex)
        {
            return "Error: " + ex.getCause();
        }
        catch (ReflectiveOperationException ex)
        {
            throw new IllegalStateException("Cannot run command \"" + commandName + "\"", ex);
        }
        finally
        {
            for (Closeable file : files)
            {
                try
                {
                    file.close();
                }
                catch (IOException ex)
                {
                    System.err.println("Cannot close client-side file: " + ex.getMessage());
                }
            }
        }
    }

    private static Object convert(Class<?> type, String name, String value, List<Closeable> files)
    {
        if (type == Boolean.class)
        {
            if (!value.equals("true") && !value.equals("false"))
            {
                throw new IllegalArgumentException("parameter \"" + name + "\" must be true or false");
            }
            return Boolean.valueOf(value);
        }
        if (type == InputData.class || type == OutputData.class)
        {
            Closeable file = type == InputData.class ? new InputData(value) : new OutputData(value);
            files.add(file);
            return file;
        }
        return value;
    }

    private String result()
    {
        if (failure != null)
        {
            return "Error: " + failure;
        }
        if (!complete)
        {
            return "Error: the command did not complete";
        }
        StringBuilder text = new StringBuilder(String.join("\t", columns));
        for (String[] row : rows)
        {
            text.append(System.lineSeparator()).append(String.join("\t", row));
        }
        return text.toString();
    }
}

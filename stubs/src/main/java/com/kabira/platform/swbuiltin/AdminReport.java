// Part of the node runtime's stand-in: a report in shared memory, decoded from the bytes that the
// configuration store's display encodes.
package com.kabira.platform.swbuiltin;

import com.kabira.platform.ManagedObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AdminReport extends ManagedObject
{
    private String[] columnNames;
    private int[] columnTypes;
    private String[] columnUniqueIds;
    private List<String[]> data;

    /**
     * Decode a report: the column count, then each column's name, type and unique id, then the row
     * count and each row's cells
     *
     * @param report Encoded report
     */
    public void setReport(byte[] report)
    {
        try (DataInputStream input = new DataInputStream(new ByteArrayInputStream(report)))
        {
            int columns = input.readInt();
            columnNames = new String[columns];
            columnTypes = new int[columns];
            columnUniqueIds = new String[columns];
            for (int column = 0; column < columns; column++)
            {
                columnNames[column] = input.readUTF();
                columnTypes[column] = input.readInt();
                columnUniqueIds[column] = input.readUTF();
            }
            data = new ArrayList<>();
            for (int rows = input.readInt(); rows > 0; rows--)
            {
                String[] row = new String[columns];
                for (int column = 0; column < columns; column++)
                {
                    row[column] = input.readUTF();
                }
                data.add(row);
            }
        }
        catch (IOException ex)
        {
            throw new IllegalArgumentException("Malformed report: " + ex, ex);
        }
    }

    public String[] getReportColumnNames()
    {
        return columnNames;
    }

    public int[] getReportColumnTypes()
    {
        return columnTypes;
    }

    public String[] getReportColumnUniqueIds()
    {
        return columnUniqueIds;
    }

    public List<String[]> getReportData()
    {
        return data;
    }
}

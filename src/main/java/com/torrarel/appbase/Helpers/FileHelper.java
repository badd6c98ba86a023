/*
 * Reads a text file line by line, overwrites a file with a string, and deletes a file from the
 * app's private files directory.
 */
package com.torrarel.appbase.Helpers;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileHelper
{
    public static String getContents(String filepath)
    {
        StringBuffer values = new StringBuffer();

        try
        {
            File file = new File(filepath);
            FileInputStream fs = new FileInputStream(file);
            InputStreamReader inputreader = new InputStreamReader(fs);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line;

            while((line = buffreader.readLine()) != null)
            {
                values.append(line);
                // Every line gets a newline, even the last one, so a file holding "a" with no
                // trailing newline returns "a\n".
                values.append('\n');
            }

            buffreader.close();
        }
        catch (IOException e)
        {
            // A missing or unreadable file returns an empty string instead of throwing.
            return "";
        }

        return values.toString();
    }

    public static void write(String filepath, String contents) throws Exception
    {
        File file = new File(filepath);
        // FileWriter without the append flag truncates the file, so the whole previous content is
        // replaced.
        FileWriter writer = new FileWriter(file.getAbsoluteFile());
        BufferedWriter BW = new BufferedWriter(writer);
        BW.write(contents);

        BW.close();
    }


    public static void deleteFile(String filename, Context applicationContext)
    {
        // Takes a bare file name relative to the context's private files directory, not a full
        // path; a name with a path separator makes Context.deleteFile throw.
        applicationContext.deleteFile(filename);
    }
}

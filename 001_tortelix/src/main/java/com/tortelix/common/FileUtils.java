/*
 * Moves files by copying every byte from a source path to a destination path through buffered
 * streams, then deleting the source. Error messages go to an optional PrintWriter, and only when
 * one is given. The two-argument move runs the same copy with no writer, and main moves pairs of
 * paths taken from the command line.
 */
package com.tortelix.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

public class FileUtils
{

    public static boolean move(String src, String dst)
    {
        return FileUtils.move(src, dst, null);
    }

    // Copies src to dst byte by byte, then deletes src.
    public static boolean  move( String src, String dst, PrintWriter out)
    {
        // Only the IOException handler sets this to false, so a copy that completes returns true.
        boolean rval = true;
        InputStream in = null;
        OutputStream out1 = null;
        try {

            in = new BufferedInputStream(new FileInputStream(src));
            if (in == null)
            {
                if (out != null)
                {
                    out.println("Couldn't open: " + src);
                }
            }
            else
            {
                out1 = new BufferedOutputStream(new FileOutputStream(dst));
                if(out1 != null)
                {
                    boolean done = false;
                    while(!done)
                    {
                        // read() returns 0 to 255 for each byte and -1 at end of stream, which
                        // ends the loop.
                        int b = in.read();
                        if(b != -1)
                        {
                            out1.write(b);
                        }
                        else
                        {
                            done = true;
                        }
                    }

                    out1.flush();
                    out1.close();
                    // Clearing both references tells the finally block that these streams are
                    // already closed.
                    out1 = null;
                    in.close();
                    in = null;

                    // The source is deleted only after the destination has been flushed and
                    // closed, so a failed copy leaves the source in place.
                    new File(src).delete();

                }
                else
                {
                    if (out != null)
                    {
                        out.println("Could not write to this disk (at " + dst +
                             ").");
                    }
                }
            }
        }
        catch (IOException ex)
        {
            if (out != null)
            {
                out.println(ex.getMessage());
            }
            rval = false;
        }
        finally
        {
            // Closes any stream that an exception left open; close errors are swallowed so the
            // result set above stands.
            try  {
                if (in != null)
                {
                    in.close();
                }
                if(out1 != null)
                {
                    out1.close();
                }
            }
            catch (IOException ex1)
            {}
        }
        return rval;
    }

    public static void main(String args[])
    {
        // An odd count cannot form source and destination pairs, so the program exits with status
        // 1.
        if(args.length % 2 !=0)
        {
            System.out.println("Gotta have an even number of args... only " +
                "moving " +
                "file1 to file2, file3 to file4, fileN to fileN+1");
            System.exit(1);
        }
        int i;

        try
        {
            Thread.sleep(400);
        }
        catch(InterruptedException ex)
        {}

        // Moves args[0] to args[1], args[2] to args[3], and so on; each result is ignored and the
        // exit status is 0 either way.
        for(i = 0; i < args.length; i += 2)
            move(args[i], args[i + 1]);
        System.exit(0);
    }

}

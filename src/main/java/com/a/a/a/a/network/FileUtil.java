/*
 * Provides low-level file helpers for the cache code: counted deletes, recursive and pattern-based
 * removal, ranged reads in chunks, whole-file writes, and splitting a file's length into
 * fixed-size units. Each method is a stateless static call. readFileRange and writeFile rethrow
 * I/O errors unchecked through sneakyThrow, while the delete helpers report their results as
 * counts or booleans.
 */
package com.a.a.a.a.network;

import android.graphics.Point;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

public final class FileUtil
{
    private static final String logTag = FileUtil.class.getSimpleName();

    private FileUtil()
    {
    }

    /**
     * Counts only entries that are regular files and were actually deleted, and skips directories.
     * Null or empty input gives 0.
     */
    public static int deleteFiles(File[] paramArrayOfFile)
    {
        int i = 0;
        if ((paramArrayOfFile != null) && (paramArrayOfFile.length > 0))
        {
            for (File localFile : paramArrayOfFile)
            {
                if (localFile.isFile() && localFile.delete())
                    i++;
            }
        }

        return i;
    }

    /**
     * Deletes children depth first and ignores whether each one succeeds. The result reflects only
     * the deletion of paramFile itself, which fails if anything is left inside. A missing path
     * gives false.
     */
    public static boolean deleteRecursively(File paramFile)
    {
        if (paramFile.exists())
        {
            File[] arrayOfFile = paramFile.listFiles();
            int i = arrayOfFile.length;
            for (int j = 0; j < i; j++)
            {
                File localFile = arrayOfFile[j];
                if (localFile.isDirectory())
                    deleteRecursively(localFile);
                else
                    localFile.delete();
            }

            if (paramFile.delete())
                return true;
        }

        return false;
    }

    /**
     * Null-safe, and true for directories as well as files.
     */
    public static boolean isExistingFile(File paramFile)
    {
        return (paramFile != null) && (paramFile.exists());
    }

    /**
     * Returns null when the path is missing or is not a directory. The regex must match the whole
     * name, so log\d accepts log1 but not log10.
     */
    public static File[] listFilesMatching(File paramFile, final String paramString)
    {
        File[] arrayOfFile = null;
        if (paramFile.exists())
        {
            boolean directory = paramFile.isDirectory();
            arrayOfFile = null;
            if (directory)
            {
                final Pattern pattern = Pattern.compile(paramString);
                arrayOfFile = paramFile.listFiles(new FileFilter()
                {
                    @Override
                    public boolean accept(File paramAnonymousFile)
                    {
                        return pattern.matcher(paramAnonymousFile.getName()).matches();
                    }
                });
            }
        }

        return arrayOfFile;
    }

    /**
     * Reads bytes startIndex through endIndex, inclusive, into a new array. If endIndex is below
     * startIndex it is raised to startIndex, so at least one byte is allocated. A chunkSize of 0
     * or less asks for the whole range in one read.
     */
    public static byte[] readFileRange(File file, long startIndex, long endIndex, int chunkSize)
    {
        if (endIndex < startIndex)
        {
            endIndex = startIndex;
        }

        RandomAccessFile reader = null;
        try
        {
            reader = new RandomAccessFile(file, "r");
            // The range length is cast to int, so the range must fit in an int.
            int totalBytes = (int)(endIndex - startIndex + 1);
            byte[] bytes = new byte[totalBytes];
            Arrays.fill(bytes, (byte) 0);

            int offset = 0;
            int remaining = totalBytes;
            int readChunkSize = totalBytes;
            if (chunkSize > 0)
            {
                readChunkSize = Math.min(totalBytes, chunkSize);
            }
            reader.seek(startIndex);
            // advances by the bytes actually read, shrinking the last chunk to what remains
            int readLen = reader.read(bytes, offset, readChunkSize);
            // Example: 10 bytes with chunk size 4 read 4 (6 left), then 4 (2 left), then
            // min(2,4)=2, which leaves 0 and ends the loop. If the file ends early, read returns
            // -1 and the unread tail stays zero.
            while (readLen != -1)
            {
                remaining -= readLen;
                if (remaining <= 0)
                {
                    break;
                }
                offset += readLen;
                readChunkSize = Math.min(remaining, readChunkSize);
                readLen = reader.read(bytes, offset, readChunkSize);
            }

            return bytes;
        }
        catch (Throwable throwable)
        {
            throw sneakyThrow(throwable);
        }
        finally
        {
            // Close errors are swallowed so they cannot replace the result or the original
            // exception.
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                }
            }
        }

    }

    /**
     * Works like deleteFiles but lists the directory first. It is non-recursive and returns 0 when
     * the listing is null or empty.
     */
    public static int deleteFilesIn(File paramFile)
    {
        int i = 0;
        File[] arrayOfFile = paramFile.listFiles();
        if ((arrayOfFile == null) || (arrayOfFile.length == 0))
            return 0;
        for (File localFile : arrayOfFile)
        {
            if (localFile.isFile() && localFile.delete())
                i++;
        }
        return i;
    }

    /**
     * The result of delete is ignored.
     */
    public static void deleteFileIfExists(File paramFile)
    {
        if ((paramFile != null) && (paramFile.exists()))
            paramFile.delete();
    }

    /**
     * Replaces the file's contents, because FileOutputStream truncates an existing file. The
     * parent directory must already exist. Any error is rethrown unchecked, while a failing close
     * is ignored.
     */
    public static void writeFile(File paramFile, byte[] paramArrayOfByte)
    {
        try
        {
            if (!paramFile.exists())
                paramFile.createNewFile();
            FileOutputStream localFileOutputStream = null;
            try
            {
                localFileOutputStream = new FileOutputStream(paramFile);
                localFileOutputStream.write(paramArrayOfByte);
                localFileOutputStream.flush();
            }
            finally
            {
                if (localFileOutputStream != null)
                {
                    try
                    {
                        localFileOutputStream.close();
                    }
                    catch (IOException localIOException)
                    {
                    }
                }
            }
        }
        catch (Throwable throwable)
        {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Splits the file length into units, each a Point whose x is the unit index and whose y is its
     * byte count. Example: length 10 with unitSize 4 gives (0,4), (1,4), (2,2), and an empty file
     * gives an empty list. A unit size of zero or less throws IllegalArgumentException.
     */
    public static ArrayList<Point> splitFileUnits(File paramFile, long unitSize)
    {
        if (unitSize <= 0L)
            throw new IllegalArgumentException("Invalid Unit Size(" + unitSize + ").");
        ArrayList<Point> list = new ArrayList<Point>();
        long l = paramFile.length();
        long remainder = l % unitSize;
        int segmentCount = (int)(l / unitSize);
        for (int index = 0; index < segmentCount; index++)
        {
            Point localPoint = new Point(index, (int)unitSize);
            list.add(localPoint);
        }

        if (remainder != 0L)
        {
            Point localPoint = new Point(segmentCount, (int)remainder);
            list.add(localPoint);
        }

        return list;
    }

    // Rethrows any throwable, including checked ones, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
    {
        // Erasure makes the cast unchecked, so the original throwable propagates unchanged.
        throw (T) throwable;
    }
}

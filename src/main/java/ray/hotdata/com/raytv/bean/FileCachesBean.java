/*
 * Tracks cached files by id in shared static state: FileIndex lists ids oldest first and FilePath
 * maps each id to its path. setCaches appends an entry and adds its size to a byte total,
 * setCacheTop moves a used id to the newest end, and clearCache deletes files from the oldest end
 * until the total fits under the limit.
 */
package ray.hotdata.com.raytv.bean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileCachesBean {
    private static Map<String,String> FilePath = new HashMap<String,String>();
    private static Long fileallsize=0L;
    private static List<String> FileIndex=new ArrayList();
    private static long size =100000000;

    public static void clearFileCache(){
        FilePath = new HashMap<String,String>();
        FileIndex = new ArrayList();
        fileallsize = 0L;
    }
    /**
     * Expects id to be present; a missing id leaves i equal to the list size, and remove then
     * throws IndexOutOfBoundsException.
     */
    public static void setCacheTop(String id)
    {
         int i=0;
        for (String s:FileIndex)
        {
            if (s.equals(id))
            {
                break;
            }
            i++;
        }
        FileIndex.remove(i);
        FileIndex.add(id);
    }
    public static String getFilePath(String id)
    {

        return FilePath.get(id);
    }

    /**
     * A repeated id is appended again and its size counted again, while FilePath keeps only the
     * latest path.
     */
    public static void setCaches(String id,String path,long filesize){
        FileIndex.add(id);
        fileallsize +=filesize;
        FilePath.put(id,path);
        System.out.print(" CacheSize >>"+fileallsize+"/"+size+" ");
    }


    /**
     * Example: with ten entries and 120,000,000 bytes recorded, each pass deletes the three
     * oldest. With two or three entries it deletes one at a time, and it stops with one entry left
     * even if the total is still over the limit.
     */
    public static void clearCache(){
        int cn=FileIndex.size();

        while(fileallsize>size )
        {
            cn=FileIndex.size();
            if(cn>3)
            {
                fileallsize-=delCacheFile(3);
            }else if(cn>1)
            {
                fileallsize-=delCacheFile(1);
            }else
            {
                break;
            }

        }
    }






    /**
     * Returns the lengths measured on disk, not the recorded filesize; a file that is already gone
     * counts as zero, but its entry is still dropped.
     */
    private static long delCacheFile(int count)
    {
        Long size=0L;
        for (int i=0;i<count ;i++)
        {
            String cacheid=FileIndex.get(0);
            FileIndex.remove(0);
            String p=getFilePath(cacheid);
            File f = new File(p);
            if (f.exists()) {
                size +=f.length();
                f.delete();
                System.out.println("delete file :"+p);
            }
            FilePath.remove(cacheid);
        }
        return size;
    }

}

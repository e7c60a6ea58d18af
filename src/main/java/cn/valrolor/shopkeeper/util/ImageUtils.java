/*
 * Recompresses an image file to JPEG at a fixed quality, but only when the file is larger than the
 * given byte limit. It first reads just the bounds, then decodes with a sample size from the
 * inherited calculateInSampleSize. It returns true only when a bitmap was decoded and written. A
 * file already within the limit, or one that fails to decode, gives false and leaves destFilePath
 * untouched.
 */
package cn.valrolor.shopkeeper.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.trinea.android.common.util.FileUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ImageUtils extends com.pridevel.util.ImageUtils
{

    /**
     * Compress the image & save it as JPG.
     * 
     * @param origFilePath
     * @param fileSizeLimit
     *            The size limit of the compressed file.Unit: Bytes.
     * @param destFilePath
     * @return
     */
    public static boolean compressImageFile(final String origFilePath, final long fileSizeLimit, final String destFilePath)
    {
        Bitmap bitmap = null;
        
        if(fileSizeLimit <= 0)
        {
            throw new IllegalArgumentException("fileSizeLimit can not be <=0!");
        }
        
        boolean compressed = false;
        long fileSize = FileUtils.getFileSize(origFilePath);
        Log.d("ImageUtils", "File Size" +fileSize);
        // The limit only decides whether to recompress; the written file is not measured against
        // it afterwards.
        if (fileSize > fileSizeLimit)
        {
            try
            {
                FileInputStream fis = new FileInputStream(origFilePath);
                BitmapFactory.Options op = new BitmapFactory.Options();
                // 设置成了true,不占用内存，只获取bitmap宽高
                op.inJustDecodeBounds = true;
                // This bounds-only pass fills op's outWidth and outHeight, which
                // calculateInSampleSize reads. It also consumes the stream, which is why a new one
                // is opened below.
                BitmapFactory.decodeStream(fis, null, op);
                fis.close();

                op.inJustDecodeBounds = false;

                fis = new FileInputStream(origFilePath);

                // Decode with a sample size, falling back to smaller targets on OOM.
                try
                {
                    // Each OutOfMemoryError retries with a smaller target size, decoding the file
                    // afresh. If all three attempts fail, bitmap stays null and nothing is written.
                    op.inSampleSize = calculateInSampleSize(op, 800, 1280);
                    bitmap = BitmapFactory.decodeStream(fis, null, op);
                }
                catch (OutOfMemoryError e)
                {
                    try
                    {
                        op.inSampleSize = calculateInSampleSize(op, 480, 800);
                        bitmap = BitmapFactory.decodeFile(origFilePath, op);
                    }
                    catch (OutOfMemoryError e2)
                    {
                        try
                        {
                            op.inSampleSize = calculateInSampleSize(op, 240, 400);
                            bitmap = BitmapFactory.decodeFile(origFilePath, op);
                        }
                        catch (OutOfMemoryError e3)
                        {

                        }

                    }
                }
                fis.close();

                // 压缩bitmap到输出流
                if (bitmap != null)
                {
                    // Quality is fixed at 40, whatever the limit or the image size.
                    int quality = 40;
                    FileOutputStream baos = new FileOutputStream(destFilePath);
                    compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

                    baos.flush();
                    baos.close();

                    // 释放空间
                    bitmap.recycle();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Exceptions from reading or writing are printed and swallowed, so an I/O failure also
        // shows up only as false.
        return compressed;
    }
}

package app.core;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.appcompat.widget.s3_2;

import com.fendanex.application.FendaNexApplication;
import com.fendanex.model.response.SignUploadResponse;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import api.ApiProvider;
import s8.a0_2;
import s8.c0_2;
import s8.d0_2;
import s8.j0_2;
import s8.z_2;

/**
 * Static helpers for one upload: build an object key, pick a MIME type, ask the server to sign the
 * upload, then PUT the file bytes to the signed URL.
 */
public abstract class UploadUtils
{
    public static final a0_2 httpClient = createHttpClient();

    private static a0_2 createHttpClient()
    {
        z_2 builder = new z_2();
        builder.w = t8.b_2.b(15L, TimeUnit.SECONDS);
        builder.x = t8.b_2.b(60L, TimeUnit.SECONDS);
        builder.y = t8.b_2.b(60L, TimeUnit.SECONDS);
        builder.h = false;
        builder.i = false;
        return new a0_2(builder);
    }

    /**
     * The key is "<yyyy-MM-dd>/" + millis + Math.random() + lowercased extension, with no
     * separator between millis and the random part (1700000000000 and 0.42 give
     * "17000000000000.42"). The date uses the default locale and time zone. fileName must not be
     * null.
     */
    public static String buildObjectKey(String fileName)
    {
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String extension = (! fileName.contains(".")) ?
                "" :
                fileName.substring(fileName.lastIndexOf("."));
        // The extension keeps its dot, so the limit is 9 characters after it. Separators are
        // rejected so "a.b/c" cannot add a folder level to the key.
        if(extension.length() > 10 || extension.contains("/") || extension.contains("\\"))
        {
            extension = "";
        }

        String key = sdf.format(now) + "/" + System.currentTimeMillis() + Math.random() + extension.toLowerCase();
        return key;
    }

    /**
     * Order of preference: the resolver type if it is an image, then the name or path guess if it
     * is an image, then any resolver type, then the guess, which may be null. Only "content" URIs
     * ask the resolver.
     */
    public static String resolveMimeType(FendaNexApplication context, Uri uri, String fileName)
    {
        if(uri == null)
        {
            return null;
        }

        String contentResolverType = ! "content".equals(uri.getScheme()) ?
                null :
                context.getContentResolver().getType(uri);
        String fileNameType = guessMimeType(fileName);
        // The URI path is only guessed from when fileName gives no type.
        String uriPathType = fileNameType != null ?
                fileNameType :
                guessMimeType(uri.getPath());
        if(isImageMimeType(contentResolverType))
        {
            return contentResolverType;
        }
        else if(isImageMimeType(uriPathType))
        {
            return uriPathType;
        }
        else if(contentResolverType != null)
        {
            return contentResolverType;
        }
        return uriPathType;
    }

    /**
     * Tries the JDK name table first, then a small case-insensitive fallback; "a.JPEG" gives
     * "image/jpeg". Null, empty or dotless names give null.
     */
    public static String guessMimeType(String fileName)
    {
        if(fileName == null || fileName.isEmpty())
        {
            return null;
        }
        String type = URLConnection.guessContentTypeFromName(fileName);
        if(type != null)
        {
            return type;
        }
        int dotIndex = fileName.lastIndexOf('.');
        if(dotIndex == -1)
        {
            return null;
        }
        String extension = fileName.substring(dotIndex + 1).toLowerCase();
        switch(extension)
        {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "pdf":
                return "application/pdf";
            case "mp4":
                return "video/mp4";
            default:
                return null;
        }
    }

    public static boolean isImageMimeType(String type)
    {
        if(type == null)
        {
            return false;
        }

        type = type.trim().toLowerCase(Locale.US);
        return type.startsWith("image/") &&
                !"image/*".equals(type);
    }

    /**
     * Runs the call synchronously on the calling thread. Returns null for an HTTP error, an empty
     * body, a non-ok status, a missing object or a rejected URL. Only the call itself throws
     * IOException.
     */
    public static SignUploadResponse requestSignedUpload(String objectKey, String mimeType, String cloudType)
            throws IOException
    {
        Response<SignUploadResponse> response = ApiProvider.getService().signUpload(objectKey, mimeType, cloudType).execute();
        if(! response.isSuccessful())
        {
            String errorBody = "";
            try
            {
                // Reading the error body can itself fail; its message is logged instead.
                errorBody = response.errorBody() != null ?
                        response.errorBody().string() :
                        "HTTP " + response.code() + ": " + response.message();
            }
            catch (IOException e)
            {
                errorBody = e.getMessage();
            }
            s3_2.q("Upload failed: ", errorBody);
            return null;
        }

        SignUploadResponse body = response.body();
        if(body == null)
        {
            s3_2.s("Empty response from server");
            return null;
        }
        if(! body.isOk())
        {
            s3_2.t("Server error:", body.getStatus());
            return null;
        }
        if(TextUtils.isEmpty(body.getObject()))
        {
            s3_2.s("Missing signed upload object");
            return null;
        }

        // The upload URL must pass the stricter check (requireHttps); the file URL uses the looser
        // one.
        s8.s uploadUrl = parseUrl(body.getUrl(), "signed upload URL", true);
        s8.s fileUrl = parseUrl(body.getFileurl(), "uploaded file URL", false);
        if(TextUtils.isEmpty(uploadUrl.e) ||
                TextUtils.isEmpty(fileUrl.e))
        {
            s3_2.s("Invalid signed upload response");
            return null;
        }
        return body;
    }

    /**
     * If the given type is not an image, it is re-resolved from the URI, using its path as the
     * file name. The first signing request passes a null cloud type.
     */
    public static SignUploadResponse uploadImage(String mimeType, String objectKey, Uri uri) throws IOException
    {
        if(! isImageMimeType(mimeType))
        {
            mimeType = resolveMimeType(FendaNexApplication.getInstance(), uri, uri == null ? null : uri.getPath());
        }
        if(! isImageMimeType(mimeType))
        {
            s3_2.s("Unsupported image type");
            return null;
        }

        // The same trimmed, lowercased value goes to the signing request and becomes the PUT
        // Content-Type.
        mimeType = mimeType.trim().toLowerCase(Locale.US);
        SignUploadResponse response = requestSignedUpload(objectKey, mimeType, null);

        try {
            putFileToCloud(response, uri, mimeType);
            return response;
        }
        catch (CacheIOException e)
        {
            // Retry once with the other storage backend
            String nextStorage = "r2".equalsIgnoreCase(response.getStorage()) ?
                    "oss_acc" :
                    "r2";
            // Only one retry, under the same object key; "r2" switches to "oss_acc" and anything
            // else to "r2". A second failure propagates.
            response = requestSignedUpload(objectKey, mimeType, nextStorage);
            putFileToCloud(response, uri, mimeType);
            return response;
        }
    }

    /**
     * Needs a positive length. A null URI, a missing or empty file, or an unknown size logs and
     * returns without sending anything.
     */
    public static void putFileToCloud(SignUploadResponse response, Uri uri, String mimeType) throws IOException
    {
        if(uri == null)
        {
            s3_2.s("Missing upload file");
            return;
        }

        // -1 means the size is not known yet.
        long fileLength = -1L;
        if("file".equals(uri.getScheme()))
        {
            File file = new File(uri.getPath());
            if(! file.isFile())
            {
                s3_2.s("Upload file does not exist");
                return;
            }
            fileLength = file.length();
            if(fileLength <= 0L)
            {
                s3_2.s("Upload file is empty");
                return;
            }
        }
        else
        {
            ContentResolver resolver = FendaNexApplication.getInstance().getContentResolver();
            // Only a positive length is taken, because providers may report an unknown one. If
            // opening fails, a FileNotFoundException propagates; it is not a CacheIOException, so
            // uploadImage does not retry.
            try (android.content.res.AssetFileDescriptor afd = resolver.openAssetFileDescriptor(uri, "r"))
            {
                if(afd != null &&
                        afd.getLength() > 0L)
                {
                    fileLength = afd.getLength();
                }
            }

            // Fall back to the provider's size column
            if(fileLength < 0L)
            {
                try (Cursor cursor = resolver.query(uri,
                        new String[]{OpenableColumns.SIZE},
                        null,
                        null,
                        null))
                {
                    if(cursor != null &&
                            cursor.moveToFirst())
                    {
                        int sizeColumnIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                        // getColumnIndex returns -1 when the provider lacks the column.
                        if(sizeColumnIndex >= 0 &&
                                ! cursor.isNull(sizeColumnIndex))
                        {
                            fileLength = cursor.getLong(sizeColumnIndex);
                        }
                    }
                }
            }
        }

        // A size of 0 from either source is treated like an unknown one.
        if(fileLength <= 0L)
        {
            s3_2.s("Unable to determine upload file length");
            return;
        }

        UriRequestBody requestBody = new UriRequestBody(mimeType, fileLength, uri);
        s8.s requestUrl = parseUrl(response.getUrl(), "signed upload URL", true);
        c0_2 requestBuilder = new c0_2();
        requestBuilder.a = requestUrl;
        requestBuilder.d("PUT", requestBody);
        requestBuilder.c("Content-Type", mimeType);
        String cacheControl = s8.c_2.n.toString();
        // An empty value removes the header instead of sending it empty.
        if(cacheControl.length() == 0)
        {
            requestBuilder.c.d("Cache-Control");
        }
        else
        {
            requestBuilder.c("Cache-Control", cacheControl);
        }
        d0_2 uploadRequest = requestBuilder.b();

        // Any failure, whether a non-success response or an I/O error, leaves as CacheIOException
        // so uploadImage can switch backend.
        try (j0_2 uploadResponse = new w8.h_2(httpClient, uploadRequest).e())
        {
            if(! uploadResponse.d())
            {
                throw new CacheIOException(new IOException("Cloud upload failed: HTTP " + uploadResponse.e));
            }
        }
        catch (CacheIOException e)
        {
            // Rethrown as is so it is not wrapped twice.
            throw e;
        }
        catch (IOException e)
        {
            throw new CacheIOException(e);
        }
    }

    /**
     * Returns null for a null or unparseable URL. Also null when requireHttps is set and a is
     * false, or when a is false and b is not "http".
     */
    public static s8.s parseUrl(String url, String name, boolean requireHttps)
    {
        s8.s parsedUrl = null;
        if(url != null)
        {
            try
            {
                s8.r_2 builder = new s8.r_2();
                builder.d(null, url);
                parsedUrl = builder.a();
            }
            catch (IllegalArgumentException ignore)
            {
            }
        }

        if(parsedUrl == null ||
                (requireHttps && ! parsedUrl.a) ||
                (! parsedUrl.a && ! "http".equals(parsedUrl.b)))
        {
            s3_2.s("Invalid " + name);
            return null;
        }
        return parsedUrl;
    }

}

/*
 * Builds a multipart/form-data body by hand on an open HttpURLConnection. The constructor sets the
 * headers and opens the output stream; addFormField and addFilePart may then run any number of
 * times; finish runs once to close the body and read the reply. Text goes through the PrintWriter
 * and file bytes go straight to the stream, so the writer is flushed before the stream is written.
 * Nothing can be added after finish, which closes the stream.
 */
package com.jaltara.invitation.utilities;

import android.content.Context;

import com.jaltara.invitation.Settings;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.SelectQueries;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A multipart/form-data POST with the same X-CSRF-Token and Cookie headers as the JSON tasks.
 * finish() returns the reply body on HTTP 200, otherwise a text containing "Error from server".
 */
public class MultipartUtility {
    private static final String TAG = "MultipartUtility";
    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final String charset;
    private HttpURLConnection httpConn;
    private OutputStream outputStream;
    private PrintWriter writer;

    public MultipartUtility(Context context, String requestURL, String charset) throws IOException {
        Logger.d(TAG, "url=" + requestURL);
        this.charset = charset;
        // The boundary marks where each part begins, e.g. "===1700000000000===" for a given
        // millisecond, and it must not occur inside any field value or file.
        boundary = "===" + System.currentTimeMillis() + "===";

        URL url = new URL(requestURL);
        httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        httpConn.setRequestProperty("X-CSRF-Token", SelectQueries.getSetting(context, Settings.TOKEN));
        httpConn.setRequestProperty("Cookie", SelectQueries.getSetting(context, Settings.SESS_NAME_ID));
        // Opening the output stream here connects, so every header has to be set above this line.
        outputStream = httpConn.getOutputStream();
        // Autoflush applies only to println, printf and format, never to append, which is why
        // every method flushes explicitly.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        FileInputStream inputStream = new FileInputStream(uploadFile);
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: application/octet-stream").append(LINE_FEED);
        writer.append(LINE_FEED);
        // Pushes the part headers out before the raw bytes; otherwise they would stay in the
        // writer's buffer and reach the server after the file content.
        writer.flush();

        byte[] buffer = new byte[4096];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        outputStream.flush();
        inputStream.close();

        // The CRLF after the file ends its part, so the next boundary starts on its own line.
        writer.append(LINE_FEED);
        writer.flush();
    }

    public String finish() throws IOException {
        // The closing delimiter is the boundary followed by two dashes, and closing the writer
        // also closes the connection's output stream.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();

        int status = httpConn.getResponseCode();
        Logger.d(TAG, "statusCode=" + status);
        if (status != HttpURLConnection.HTTP_OK) {
            String resMsg = httpConn.getResponseMessage();
            httpConn.disconnect();
            // Callers get an error string instead of an exception, e.g. "Error from server: 500
            // Internal Server Error".
            return "Error from server: " + status + " " + resMsg;
        }
        StringBuilder response = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "utf-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            response.append(line);
        }
        reader.close();
        httpConn.disconnect();
        return response.toString();
    }
}

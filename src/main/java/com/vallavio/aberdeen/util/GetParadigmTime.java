/*
 * Sets the machine's clock from the Date header of an HTTPS HEAD response: the header time is
 * formatted as local time and passed to /bin/date --set, which usually needs root rights.
 */
package com.vallavio.aberdeen.util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GetParadigmTime {

    public static void main( String[] args )
    {
        try {
            URL httpUrl = new URL( "https://www.vendor.example" );
            HttpURLConnection httpConnection = (HttpURLConnection)httpUrl.openConnection();
            // Send a "HEAD" request so that we don't get back any data.
            httpConnection.setRequestMethod( "HEAD" );
            long date = httpConnection.getDate();
            if ( date == 0 ) {
                System.err.println( "No Date header in response; clock not changed." );
                return;
            }
            // SimpleDateFormat uses the JVM's default time zone, so date --set receives local
            // wall-clock time; the command's exit status is not checked.
            SimpleDateFormat df = new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss" );
            String newDate = df.format( new Date( date ) );
            String[] cmd = new String[3];
            cmd[0] = "/bin/date";
            cmd[1] = "--set";
            cmd[2] = newDate;
            Process process = Runtime.getRuntime().exec( cmd );
            process.waitFor();
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }

    }
}

/*
 * Formats Date values as text for SQL building and shifts dates by days. Three methods wrap the
 * formatted value in single quotes so it can be spliced in as a SQL literal, and two return it
 * bare. Every formatter returns an empty string for a null date. The exportacao classes use the
 * quoted date-time form to filter queries on data_atualizacao.
 */
package branefen.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtil {

    public DateUtil() {
    }

    /**
     * The pattern yields 19 characters, so the result is 21 with the quotes. A null date gives ""
     * with no quotes, so callers that splice it into SQL check for null first, as the exportacao
     * classes do.
     */
    public String formatarDataHoraComAspasSimples(Date date){
        if(date != null) {
            // A new formatter per call avoids sharing a SimpleDateFormat, which is not
            // thread-safe, between threads.
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("pt", "BR", "ISO8859-1"));
            String data = sd.format(date);
            StringBuilder sb = new StringBuilder();
            sb.append("'");
            sb.append(data);
            sb.append("'");
            return sb.toString();
        }else{
            return "";
        }
    }

    public String formatarDataComAspasSimples(Date date){
        if(date != null){
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd", new Locale("pt","BR","ISO8859-1"));
            String data = sd.format(date);
            StringBuilder sb = new StringBuilder();
            sb.append("'");
            sb.append(data);
            sb.append("'");
            return sb.toString();
        }else {
            return "";
        }
    }

    public String formatarDataComAspasSimples(Date date, String pattern){
        if(date != null){
            SimpleDateFormat sd = new SimpleDateFormat(pattern, new Locale("pt","BR","ISO8859-1"));
            String data = sd.format(date);
            StringBuilder sb = new StringBuilder();
            sb.append("'");
            sb.append(data);
            sb.append("'");
            return sb.toString();
        }else {
            return "";
        }
    }

    public String formatarData(Date date){
        if(date != null){
            // Gives eight digits with no separators: day, then month, then year.
            SimpleDateFormat sd = new SimpleDateFormat("ddMMyyyy", new Locale("pt","BR","ISO8859-1"));
            return sd.format(date);
        }else {
            return "";
        }
    }

    public String formatarData(Date date, String pattern){
        if(date != null){
            SimpleDateFormat sd = new SimpleDateFormat(pattern, new Locale("pt","BR","ISO8859-1"));
            return sd.format(date);
        }else {
            return "";
        }
    }
    /**
     * Calendar addition carries into month and year, so adding 1 to a month's last day gives the
     * next month's first day. A negative count moves backwards. The default time zone is used.
     */
    public static Date nextDays(Date dataAtual, int numDias){
        GregorianCalendar g = new GregorianCalendar();
        g.setTime(dataAtual);
        g.add(GregorianCalendar.DATE, numDias);
        return g.getTime();
    }
}

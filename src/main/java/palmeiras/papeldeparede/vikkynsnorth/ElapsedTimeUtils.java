package palmeiras.papeldeparede.vikkynsnorth;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

// Classe Para Efetuar Cálculos Baseados na Chamada com Base em Segundos

public class ElapsedTimeUtils extends AppCompatActivity {

    public static Context appContext = MAplication.getAppContext();

    /**
     * Returns whole minutes from a "yyyy-MM-dd HH:mm:ss" local time to now. It truncates, so 2 min
     * 59 s gives 2. A future time gives a negative count; a time in another form counts from 1970.
     */
    public static long getMinutesSince(String horaInicial) {
        // Obtem a Data e Hora Atual.
        Date now = Calendar.getInstance().getTime();

        // Defina o formato de data e hora para entrada
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Converter string em objetos Date
        Date date1 = null;
        try {
            date1 = sdf.parse(horaInicial);
        } catch (ParseException e) {
            e.printStackTrace();
            // A time in another form counts as long ago, as an unknown last-ad time does.
            date1 = new Date(0);
        }

        // Calcular a diferença em milissegundos
        long diffInMillis = now.getTime() - date1.getTime();

        // Converter para segundos, minutos, horas e dias
        long diffInSeconds = diffInMillis / 1000;
        // Each step uses integer division and truncates. For example, 90,061 s gives 1,501 min, 25
        // h and 1 day.
        long diffInMinutes = diffInSeconds / 60;
        long diffInHours = diffInMinutes / 60;
        long diffInDays = diffInHours / 24;

        // The detail lines are logged only for a past time. The minute count is logged and
        // returned in every case.
        if (date1.before(now)) {
            Log.e("TempoView", "(46) Data Ultima Entrada: " + horaInicial);

            Log.e("TempoView", "(47) Data Atual.........: " + now);

            Log.e("TempoView", "(48) Diferença: Segundos: " + diffInSeconds + " - Minutos: " + diffInMinutes + " - Horas: " + diffInHours + " - Dias: " + diffInDays);

            Log.e("TempoView", "(50) Nova ZENTRADA: " + sdf.format(now));
        }

        Log.e("TempoView", "======= Minutos :: " + diffInMinutes);

        return diffInMinutes;
    }
}

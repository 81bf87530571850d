package fr.quanovo.session;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Tools {

    // date du jour au format francais, passee aux feuilles de style
    public static String currentDate() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }
}

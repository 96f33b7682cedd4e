package israel14.androidradio.utils;

import israel14.androidradio.models.SetgetAllChannels;

import java.util.Comparator;

public class CustomDateComparator {
    public static class AllChannelsDateComparator implements Comparator<SetgetAllChannels> {
        @Override
        public int compare(SetgetAllChannels channel1, SetgetAllChannels channel2) {
            Double d1, d2;
            d1 = 0.0;
            d2 = 0.0;
            try {
                d1 = Double.valueOf(channel1.getOdid());
            } catch (NumberFormatException nfe) {
                // An odid that does not parse as a number counts as 0 instead of throwing, so
                // sorting continues in one consistent order.
            }
            try {
                d2 = Double.valueOf(channel2.getOdid());
            } catch (NumberFormatException nfe) {
            }
            if (d1.compareTo(d2) < 0) {
                return -1;
            } else if (d1.compareTo(d2) > 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}

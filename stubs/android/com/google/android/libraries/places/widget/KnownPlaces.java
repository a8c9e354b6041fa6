// Part of the Places SDK stand-in (com.google.android.libraries.places.*), which no Maven
// repository here serves: the fixed list of places the stand-in's search screen searches, with
// their country (ISO code) and approximate coordinates, plus the matching rule.
package com.google.android.libraries.places.widget;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class KnownPlaces {

    static final class Entry {
        final String id;
        final String name;
        final String address;
        final String country;
        final double lat;
        final double lng;

        Entry(String id, String name, String address, String country, double lat, double lng) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.country = country;
            this.lat = lat;
            this.lng = lng;
        }

        /** The place with only the asked-for fields filled in. */
        Place toPlace(Set<Place.Field> fields) {
            return new Place(
                    fields.contains(Place.Field.ID) ? id : null,
                    fields.contains(Place.Field.NAME) ? name : null,
                    fields.contains(Place.Field.ADDRESS) ? address : null,
                    fields.contains(Place.Field.LAT_LNG) ? new LatLng(lat, lng) : null);
        }
    }

    private static final List<Entry> ALL;

    static {
        List<Entry> list = new ArrayList<>();
        list.add(new Entry("standin-place-01", "Monumen Nasional",
                "Gambir, Kecamatan Gambir, Kota Jakarta Pusat, DKI Jakarta", "id", -6.175392, 106.827153));
        list.add(new Entry("standin-place-02", "Bundaran Hotel Indonesia",
                "Jl. M.H. Thamrin, Menteng, Kota Jakarta Pusat, DKI Jakarta", "id", -6.194935, 106.823029));
        list.add(new Entry("standin-place-03", "Kota Tua Jakarta",
                "Pinangsia, Taman Sari, Kota Jakarta Barat, DKI Jakarta", "id", -6.135200, 106.813301));
        list.add(new Entry("standin-place-04", "Gedung Sate",
                "Jl. Diponegoro No.22, Citarum, Bandung Wetan, Kota Bandung, Jawa Barat", "id", -6.902474, 107.618782));
        list.add(new Entry("standin-place-05", "Alun-Alun Kota Bandung",
                "Jl. Asia Afrika, Balonggede, Regol, Kota Bandung, Jawa Barat", "id", -6.921830, 107.607100));
        list.add(new Entry("standin-place-06", "Jalan Malioboro",
                "Sosromenduran, Gedong Tengen, Kota Yogyakarta, DI Yogyakarta", "id", -7.792600, 110.365800));
        list.add(new Entry("standin-place-07", "Tugu Yogyakarta",
                "Jl. Jenderal Sudirman, Gowongan, Jetis, Kota Yogyakarta, DI Yogyakarta", "id", -7.782900, 110.367100));
        list.add(new Entry("standin-place-08", "Lawang Sewu",
                "Jl. Pemuda, Sekayu, Semarang Tengah, Kota Semarang, Jawa Tengah", "id", -6.983900, 110.410400));
        list.add(new Entry("standin-place-09", "Tugu Pahlawan",
                "Jl. Pahlawan, Alun-alun Contong, Bubutan, Kota Surabaya, Jawa Timur", "id", -7.245800, 112.737800));
        list.add(new Entry("standin-place-10", "Pantai Kuta",
                "Kuta, Kabupaten Badung, Bali", "id", -8.718500, 115.168600));
        list.add(new Entry("standin-place-11", "Pantai Losari",
                "Jl. Penghibur, Losari, Ujung Pandang, Kota Makassar, Sulawesi Selatan", "id", -5.143700, 119.407500));
        list.add(new Entry("standin-place-12", "Istana Maimun",
                "Jl. Brigjend Katamso, Sukaraj, Medan Maimun, Kota Medan, Sumatera Utara", "id", 3.575200, 98.683700));
        list.add(new Entry("standin-place-13", "Jam Gadang",
                "Benteng Pasar Atas, Guguk Panjang, Kota Bukittinggi, Sumatera Barat", "id", -0.305000, 100.369400));
        list.add(new Entry("standin-place-14", "Jembatan Ampera",
                "Jl. Jenderal Sudirman, 16 Ilir, Kota Palembang, Sumatera Selatan", "id", -2.991700, 104.763300));
        ALL = Collections.unmodifiableList(list);
    }

    private KnownPlaces() {
    }

    /**
     * The places in {@code country} (any country when null) whose name or address contains every
     * word of {@code query}, ignoring case and accents; all of them for an empty query.
     */
    static List<Entry> search(String query, String country) {
        String[] words = normalize(query == null ? "" : query).trim().split("\\s+");
        List<Entry> result = new ArrayList<>();
        for (Entry e : ALL) {
            if (country != null && !country.equalsIgnoreCase(e.country)) {
                continue;
            }
            String haystack = normalize(e.name + " " + e.address);
            boolean all = true;
            for (String w : words) {
                if (!w.isEmpty() && !haystack.contains(w)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                result.add(e);
            }
        }
        return result;
    }

    private static String normalize(String s) {
        String decomposed = Normalizer.normalize(s, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{M}+", "").toLowerCase(Locale.ROOT);
    }
}

/*
 * Builds one lazily created object that fills four lists of step-by-step payment instructions and
 * sets three fee amounts as digit strings. The constructor does all the filling, and the getters
 * return the stored lists themselves, so any change a caller makes to a list is seen by every
 * later caller of getInstance.
 */
package seltavio.seltavio.data;

import java.util.ArrayList;

public class PaymentData {
    private ArrayList<String> guideVaAtmBCA;
    private ArrayList<String> guideVaMandiri;
    private ArrayList<String> guideVaMandiriInternetBanking;
    private ArrayList<String> guideFinpay;

    private String feeAtmBCA;
    private String feeVaMandiri;
    private String feeFinpay;

    /**
     * The constructor is public, so new PaymentData() builds a separate object that this cached
     * instance never sees.
     */
    public static PaymentData instance = null;

    public static PaymentData getInstance(){
        // The object is created on first use; later calls return the same one.
        if (instance == null) {
            instance = new PaymentData();
        }

        return instance;
    }

    public PaymentData (){
        dataGuideVABCA();
        dataGuideVaMandiri();
        dataGuideVaMandiriInternetBanking();
        dataGuideFinpay();

        // Fees are stored as strings of digits, so callers must parse them. For example, "5000"
        // parses to the int 5000.
        feeAtmBCA = "5000";
        feeVaMandiri = "3000";
        feeFinpay = "4900";
    }

    /**
     * Each dataGuide method assigns a new list, so calling one again replaces the stored list.
     * Lists handed out earlier keep their old contents.
     */
    public void dataGuideVABCA (){
        guideVaAtmBCA = new ArrayList<>();
        // ArrayList keeps insertion order, so the index of each entry matches the order in which
        // the steps are added.
        guideVaAtmBCA.add("Dari menu ATM pilih menu Pembayaran kemudian pilih menu Transaksi lainya.");
        guideVaAtmBCA.add("Pada tampilan Berikutnya pilih Layar Berikutnya kemudian pilih menu LAIN-LAIN");
        guideVaAtmBCA.add("Masukkan kode perusahaan 710516");
        guideVaAtmBCA.add("Selanjutnya masukkan Order ID yang telah Anda dapatkan");
        guideVaAtmBCA.add("ATM akan menampilkan rincian pembayaran Anda => Pilih YA");
        guideVaAtmBCA.add("Setelah berhasil Struk BCA akan keluar,struk tersebut hanya sebagai bukti pembayaran.");
    }

    /**
     * Builds the second instruction list in the same way, seven entries in insertion order.
     */
    public void dataGuideVaMandiri () {
        guideVaMandiri = new ArrayList<>();
        guideVaMandiri.add("Dari Menu Utama ATM pilih menu Bayar/Beli >> Pilih MULTIPAYMENT");
        guideVaMandiri.add("Masukkan KODE INSTITUSI \"70000\" (BIMASAKTI)");
        guideVaMandiri.add("Masukkan KODE PEMBAYARAN (7891588346)>> Pilih BENAR");
        guideVaMandiri.add("ATM akan menampilkan rincian pembayaran Anda >> Pilih No. 1 >> Pilih YA");
        guideVaMandiri.add("ATM akan memproses pembayaran Anda dan mengeluarkan struk bukti pembayaran");
        guideVaMandiri.add("Mohon simpan struk pembayaran Anda");
        guideVaMandiri.add("Transaksi menggunakan ATM Mandiri selalu dapat dilakukan setiap saat (24 jam)");
    }

    /**
     * Builds the third list, five entries, and replaces any earlier list in the field.
     */
    public void dataGuideVaMandiriInternetBanking () {
        guideVaMandiriInternetBanking = new ArrayList<>();
        guideVaMandiriInternetBanking.add("Dari Menu Utama Internet Banking pilih menu Pembayaran >> Pembayaran Multipayment >> Pilih BIMASAKTI (kode 70000)");
        guideVaMandiriInternetBanking.add("Masukkan KODE PEMBAYARAN (7891588346), kemudian tekan Lanjutkan");
        guideVaMandiriInternetBanking.add("Internet banking akan memproses pembayaran Anda dan menampikan bukti pembayaran");
        guideVaMandiriInternetBanking.add("Anda dapat mencetak bukti pembayaran tersebut untuk check-in di stasiun");
        guideVaMandiriInternetBanking.add("Transaksi menggunakan ATM/IB Mandiri selalu dapat dilakukan setiap saat (24 jam)");
    }

    /**
     * Builds the fourth list, eight entries, in insertion order.
     */
    public void dataGuideFinpay () {
        guideFinpay = new ArrayList<>();
        guideFinpay.add("Catat kode pembayaran FINPAY dari website tempat Anda berbelanja atau bertransaksi.");
        guideFinpay.add("Kunjungi gerai Alfamart, Alfa Midi & Indomaret terdekat.");
        guideFinpay.add("Sampaikan kepada Kasir maksud anda untuk melakukan pembayaran FINPAY");
        guideFinpay.add("Sebutkan atau berikan kode pembayaran FINPAY yang telah Anda miliki.");
        guideFinpay.add("Kasir akan memasukkan Kode Pembayaran FINPAY di aplikasi, dan akan menginformasikan nilai yang akan dibayar.");
        guideFinpay.add("Lakukan pembayaran sesuai dengan nominal yang diinformasikan oleh Kasir.");
        guideFinpay.add("Mintalah bukti pembayaran transaksi FINPAY Anda kepada Kasir.");
        guideFinpay.add("Transaksi pembayaran FINPAY telah selesai dilakukan.");
    }

    /**
     * Returns the live list. Adding or removing entries changes what every holder of the shared
     * instance sees.
     */
    public ArrayList<String> getGuideVaAtmBCA() {
        return guideVaAtmBCA;
    }

    public ArrayList<String> getGuideVaMandiri() {
        return guideVaMandiri;
    }

    public ArrayList<String> getGuideVaMandiriInternetBanking() {
        return guideVaMandiriInternetBanking;
    }

    public ArrayList<String> getGuideFinpay() {
        return guideFinpay;
    }

    /**
     * Returns the fee as a string, for example "5000". Because there are no setters, the three
     * fees keep their constructor values.
     */
    public String getFeeAtmBCA() {
        return feeAtmBCA;
    }

    public String getFeeVaMandiri() {
        return feeVaMandiri;
    }

    public String getFeeFinpay() {
        return feeFinpay;
    }
}

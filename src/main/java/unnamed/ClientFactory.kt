package unnamed

import app.keyrequest2.QrCodeReader
import org.lansaria.Api

class ClientFactory(private val kind: Int) : () -> Any {

    /**
     * Kind 0 yields a QR reader; any other kind yields Api.e().
     */
    override fun invoke() =
        when (kind) {

            // Barcode scanner restricted to QR codes (format 256)
            0 -> QrCodeReader(
                E.o_2.c(
                    p3.b_2(
                        256
                    )
                )
            )

            else -> Api.e()
        }
}

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IPConverter {

	// converts String that contains the ipaddress to the InetAddress
	public static InetAddress getAddress(String ads) {
		try {
			String[] adressFields = ads.split("\\.");
			if (adressFields.length != 4) {
				return null;
			}
			int[] adress = new int[4];
			for (int i = 0; i < adress.length; i++) {
				adress[i] = Integer.parseInt(adressFields[i]);
				if (adress[i] > 255 || adress[i] < 0) {
					return null;
				}
			}

			byte[] bs = new byte[4];
			// Values over 127 wrap to negative bytes, for example 200 becomes -56, which
			// getByAddress reads back as the same unsigned octet.
			bs[0] = (byte) adress[0];
			bs[1] = (byte) adress[1];
			bs[2] = (byte) adress[2];
			bs[3] = (byte) adress[3];
			return InetAddress.getByAddress(bs);
		} catch (UnknownHostException uhe) {
			return null;
		} catch (ArrayIndexOutOfBoundsException arrExc) {
			return null;
		} catch (NumberFormatException numExc) {
			return null;
		}
	}
}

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
			bs[0] = new Integer(adress[0]).byteValue();
			bs[1] = new Integer(adress[1]).byteValue();
			bs[2] = new Integer(adress[2]).byteValue();
			bs[3] = new Integer(adress[3]).byteValue();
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

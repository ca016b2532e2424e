/*
 * Rebuilds a PNG image from two resources. A .p file holds a leading byte, a palette entry count,
 * a bit depth and RGB palette bytes, and a .i file holds width, height, a transparency flag and
 * the IDAT payload. loadPaletteAndImageData reads both into instance fields. buildPng then writes
 * the signature, IHDR, PLTE, an optional fixed transparency chunk, IDAT and IEND, computing the
 * chunk CRCs with Checksum.crc, and passes the bytes to Image.createImage. Each load creates a new
 * loader because these fields hold state for a single image.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class PngLoader {
	
	private static byte[] PNG_SIGNATURE = new byte[]{(byte)137, (byte)80, (byte)78, (byte)71, (byte)13, (byte)10, (byte)26, (byte)10};
	private static byte[] IHDR_HEADER = new byte[]{(byte)0, (byte)0, (byte)0, (byte)13, (byte)73, (byte)72, (byte)68, (byte)82};
	private static byte[] IHDR_FLAGS = new byte[]{(byte)3, (byte)0, (byte)0, (byte)0};
	private byte[] PLTE_TYPE = new byte[]{(byte)80, (byte)76, (byte)84, (byte)69};
	/**
	 * This chunk is written whole with its own stored bytes, so no CRC is computed for it at build
	 * time.
	 */
	private byte[] TRNS_CHUNK = new byte[]{(byte)0, (byte)0, (byte)0, (byte)1, (byte)116, (byte)82, (byte)78, (byte)83, (byte)0, (byte)64, (byte)230, (byte)216, (byte)102};
	private byte[] IDAT_TYPE = new byte[]{(byte)73, (byte)68, (byte)65, (byte)84};
	/**
	 * IEND is written as a complete fixed chunk, including its stored CRC.
	 */
	private static byte[] IEND_CHUNK = new byte[]{(byte)0, (byte)0, (byte)0, (byte)0, (byte)73, (byte)69, (byte)78, (byte)68, (byte)174, (byte)66, (byte)96, (byte)130};
	
	private byte[] paletteData;
	private byte[] imageData;
	private byte[] width;
	private byte[] height;
	
	private int dataCrc;
	/**
	 * Set to -1 when the first byte of the palette resource cannot be read. This makes buildPng
	 * load the image resource directly with Image.createImage.
	 */
	private int fileVersion;
	private int paletteSize;
	private int ihdrCrc;
	private int paletteCrc;
	private int paletteLength;
	private int dataLength;
	
	private byte bitDepth;
	private boolean hasTransparency;

	/**
	 * Returns null when building throws an IOException, printing the name only in debug builds;
	 * other exceptions propagate to the caller.
	 */
	protected static Image loadImage(String name) {
		Image image;
		try {
			PngLoader loader = new PngLoader();
			image = loader.buildPng(name + ".p", name + ".i");
		} catch (IOException e) {
			if(GameConfig.debug) {
				System.out.println("error loading " + name);
			}

			image = null;
		}

		return image;
	}
	
	protected static Image loadImageIndexed(String name, int index) {
		Image image;
		try {
			PngLoader loader = new PngLoader();
			image = loader.buildPng(name + ".p", name + ".i");
		} catch (IOException e) {
			if(GameConfig.debug) {
				System.out.println("error loading " + name);
			}

			image = null;
		}

		return image;
	}

	/**
	 * Assembles an indexed-colour PNG in memory from the palette and pixel
	 * resources, or loads the image resource directly when the palette
	 * resource could not be read.
	 */
	private Image buildPng(String palettePath, String imagePath) throws IOException {
		this.loadPaletteAndImageData(palettePath, 0, imagePath);
		Image image;
		if(this.fileVersion == -1) {
			image = Image.createImage(imagePath);
		} else {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.write(PNG_SIGNATURE);
			out.write(IHDR_HEADER);
			out.write(this.width);
			out.write(this.height);
			out.writeByte(this.bitDepth);
			out.write(IHDR_FLAGS);
			// A chunk CRC covers the type and data but not the length, so the type is copied
			// starting at offset 4 of IHDR_HEADER. The buffer holds 4 type bytes, 4 width, 4
			// height, 1 bit depth and 4 flag bytes, which is 17 in total.
			byte[] ihdrData = new byte[17];
			System.arraycopy(IHDR_HEADER, 4, ihdrData, 0, 4);
			System.arraycopy(this.width, 0, ihdrData, 4, 4);
			System.arraycopy(this.height, 0, ihdrData, 8, 4);
			ihdrData[12] = this.bitDepth;
			System.arraycopy(IHDR_FLAGS, 0, ihdrData, 13, 4);
			this.ihdrCrc = Checksum.crc(ihdrData, 0, ihdrData.length);
			out.writeInt(this.ihdrCrc);
			// This is written as the PLTE length, and it matches paletteData.length because both
			// come from paletteSize * 3.
			out.writeInt(this.paletteLength);
			out.write(this.PLTE_TYPE);
			out.write(this.paletteData);
			byte[] plteData = new byte[this.paletteData.length + 4];
			System.arraycopy(this.PLTE_TYPE, 0, plteData, 0, 4);
			System.arraycopy(this.paletteData, 0, plteData, 4, this.paletteData.length);
			this.paletteCrc = Checksum.crc(plteData, 0, plteData.length);
			out.writeInt(this.paletteCrc);
			if(this.hasTransparency) {
				out.write(this.TRNS_CHUNK);
			}

			// The IDAT length equals imageData.length, since that array was allocated with
			// dataLength.
			out.writeInt(this.dataLength);
			out.write(this.IDAT_TYPE);
			out.write(this.imageData);
			byte[] idatData = new byte[this.imageData.length + 4];
			System.arraycopy(this.IDAT_TYPE, 0, idatData, 0, 4);
			System.arraycopy(this.imageData, 0, idatData, 4, this.imageData.length);
			this.dataCrc = Checksum.crc(idatData, 0, idatData.length);
			out.writeInt(this.dataCrc);
			out.write(IEND_CHUNK);
			out.flush();
			byte[] png = bytes.toByteArray();
			image = Image.createImage(png, 0, png.length);
		}

		return image;
	}

	/**
	 * Must complete before buildPng reads any field. On a failed first read it returns early and
	 * leaves the remaining fields unset, and buildPng's fallback never touches them.
	 */
	private void loadPaletteAndImageData(String palettePath, int offset, String imagePath) throws IOException {
		DataInputStream paletteStream = GameUtils.openResourceStream(palettePath);
		DataInputStream imageStream;
		try {
			this.fileVersion = paletteStream.readByte();
		} catch (Exception e) {
			this.fileVersion = -1;
			return;
		}

		// A stored count of 0 stands for 256 palette entries.
		int count = paletteStream.readUnsignedByte();
		this.paletteSize = count == 0?256:count;
		this.bitDepth = paletteStream.readByte();
		// Three bytes per RGB entry; for example, a stored count of 16 gives 48 palette bytes.
		this.paletteLength = this.paletteSize * 3;
		paletteStream.skip(0);
		this.paletteData = new byte[this.paletteLength];
		paletteStream.read(this.paletteData);
		paletteStream.close();
		imageStream = GameUtils.openResourceStream(imagePath);
		// available() counts the bytes not yet read, and the 9 header bytes are 4 width, 4 height
		// and 1 flag. For example, 1009 available bytes leave 1000 IDAT bytes.
		this.dataLength = imageStream.available() - 9;
		this.width = new byte[4];
		// Width and height are kept as raw bytes and copied into IHDR unchanged, so the file must
		// already store them in PNG byte order.
		imageStream.read(this.width);
		this.height = new byte[4];
		imageStream.read(this.height);
		this.hasTransparency = imageStream.readBoolean();
		this.imageData = new byte[this.dataLength];
		imageStream.read(this.imageData);
		imageStream.close();
	}
}

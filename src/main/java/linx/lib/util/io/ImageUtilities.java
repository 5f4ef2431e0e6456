package linx.lib.util.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import br.linx.dmscore.util.IOUtilities;

public class ImageUtilities {

    /** Lado maior, em pixels, das fotos depois de compressImage. */
    private static final int LADO_MAXIMO_FOTO = 1280;
    private static final int QUALIDADE_JPEG = 80;

    /**
     * Le a imagem do stream e a reduz para caber em altura x largura, mantendo a proporcao.
     * Uma imagem menor que isso nao e ampliada; um stream que nao e imagem da null.
     */
    public static Bitmap shrinkImage(InputStream in, int altura, int largura) {
        try {
            byte[] dados = IOUtilities.toByteArray(in);
            BitmapFactory.Options opcoes = new BitmapFactory.Options();
            opcoes.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(dados, 0, dados.length, opcoes);
            opcoes.inSampleSize = 1;
            while (opcoes.outHeight / (opcoes.inSampleSize * 2) >= altura
                    && opcoes.outWidth / (opcoes.inSampleSize * 2) >= largura) {
                opcoes.inSampleSize *= 2;
            }
            opcoes.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(dados), null, opcoes);
            return bitmap == null ? null : reduzir(bitmap, altura, largura);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap reduzir(Bitmap bitmap, int altura, int largura) {
        float escala = Math.min((float) altura / bitmap.getHeight(), (float) largura / bitmap.getWidth());
        if (escala >= 1) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * escala)),
                Math.max(1, Math.round(bitmap.getHeight() * escala)), true);
    }

    /** Regrava a foto no mesmo arquivo como JPEG, com o lado maior de no maximo 1280 pixels. */
    public static void compressImage(File arquivo) throws IOException {
        Bitmap bitmap;
        try (InputStream in = new FileInputStream(arquivo)) {
            bitmap = shrinkImage(in, LADO_MAXIMO_FOTO, LADO_MAXIMO_FOTO);
        }
        if (bitmap == null) throw new IOException("Imagem invalida: " + arquivo.getName());
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALIDADE_JPEG, out);
        }
    }

    /**
     * Uri (file://) onde a camera grava a foto: o arquivo com esse nome na pasta renvitro-mobile
     * do armazenamento externo. Null quando a pasta nao pode ser criada.
     */
    public static Uri getOutputImageFileUri(Context context, String nomeArquivo) {
        File pasta = new File(Environment.getExternalStorageDirectory(), "renvitro-mobile");
        if (!pasta.isDirectory() && !pasta.mkdirs()) return null;
        return Uri.fromFile(new File(pasta, nomeArquivo));
    }
}

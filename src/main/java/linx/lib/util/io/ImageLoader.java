package linx.lib.util.io;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import linx.lib.util.net.HttpRequest;
import linx.lib.util.net.Service;

/**
 * Carrega as fotos do servidor pelo id (RECUPERAR_FOTO_VEICULO, parametro IdFoto) em segundo
 * plano, reduzidas ao tamanho pedido, e as guarda em memoria pela chave String.valueOf(id).
 * Enquanto a foto nao chega, ou se ela falha, a ImageView mostra o placeholder.
 */
public class ImageLoader {

    private static final int THREAD_POOL_SIZE = 3;
    private static final String PARAMETRO_ID_FOTO = "IdFoto";

    private final Context context;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** O id pedido por ultimo para cada ImageView (so a thread principal o usa). */
    private final Map<ImageView, Long> pedidos = new WeakHashMap<ImageView, Long>();
    private Bitmap placeholder;

    public ImageLoader(Context context) {
        this(context, THREAD_POOL_SIZE);
    }

    public ImageLoader(Context context, int threadPoolSize) {
        this.context = context.getApplicationContext();
        this.executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    public void setPlaceholder(Bitmap placeholder) {
        this.placeholder = placeholder;
    }

    public Bitmap getPlaceholder() {
        return placeholder;
    }

    public void loadImage(long idFoto, int altura, int largura, ImageView imageView) {
        Bitmap bitmap = cache.get(String.valueOf(idFoto));
        if (bitmap != null) {
            pedidos.remove(imageView);
            imageView.setImageBitmap(bitmap);
        } else {
            carregar(idFoto, altura, largura, imageView, true);
        }
    }

    /** Como loadImage, mas sempre busca no servidor e nao guarda em memoria. */
    public void loadImageDirect(long idFoto, int altura, int largura, ImageView imageView) {
        carregar(idFoto, altura, largura, imageView, false);
    }

    /**
     * Modo demonstracao: a foto e o drawable "foto_" + id do aplicativo; sem ele, o placeholder.
     */
    public void loadImageDrawable(long idFoto, int altura, int largura, ImageView imageView, Activity activity) {
        int resId = activity.getResources().getIdentifier("foto_" + idFoto, "drawable", activity.getPackageName());
        pedidos.remove(imageView);
        if (resId == 0) {
            imageView.setImageBitmap(placeholder);
            return;
        }
        try (InputStream in = activity.getResources().openRawResource(resId)) {
            imageView.setImageBitmap(ImageUtilities.shrinkImage(in, altura, largura));
        } catch (IOException e) {
            // O fechamento do stream nao afeta a imagem ja mostrada.
        }
    }

    public void removeBitmapFromCache(String chave) {
        cache.remove(chave);
    }

    public void clearCache() {
        cache.evictAll();
    }

    /**
     * Uma foto que chega depois de a ImageView ter sido reaproveitada para outro id e descartada.
     */
    private void carregar(final long idFoto, final int altura, final int largura, final ImageView imageView,
                          final boolean guardar) {
        pedidos.put(imageView, idFoto);
        imageView.setImageBitmap(placeholder);
        executor.execute(() -> {
            Bitmap bitmap = null;
            try {
                List<NameValuePair> parametros = new ArrayList<NameValuePair>();
                parametros.add(new BasicNameValuePair(PARAMETRO_ID_FOTO, String.valueOf(idFoto)));
                byte[] dados = HttpRequest.get(context, Service.Operation.RECUPERAR_FOTO_VEICULO, parametros);
                bitmap = ImageUtilities.shrinkImage(new ByteArrayInputStream(dados), altura, largura);
            } catch (Exception e) {
                // Sem a foto fica o placeholder.
            }
            if (bitmap == null) return;
            if (guardar) cache.put(String.valueOf(idFoto), bitmap);
            final Bitmap foto = bitmap;
            mainHandler.post(() -> {
                if (Long.valueOf(idFoto).equals(pedidos.get(imageView))) imageView.setImageBitmap(foto);
            });
        });
    }
}

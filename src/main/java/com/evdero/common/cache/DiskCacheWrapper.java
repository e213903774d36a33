package com.evdero.common.cache;

import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.function.Function;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

/**
 * A cache kept on disk in its own folder, one serialized file an entry. The file name is the
 * SHA-256 of the key, so any key gives a safe name.
 */
@Slf4j
public class DiskCacheWrapper<K, V extends Serializable> implements Closeable {

    private final Path dir;
    private final Function<K, V> loader;

    public DiskCacheWrapper(Path dir, Function<K, V> loader) throws IOException {
        this.dir = Files.createDirectories(dir);
        this.loader = loader;
    }

    /**
     * Loads through the loader when absent; only a non-null result is stored.
     */
    public V get(K key) {
        V value = getIfPresent(key);
        if (value == null) {
            value = loader.apply(key);
            if (value != null) {
                try {
                    put(key, value);
                } catch (IOException e) {
                    log.error("Failed to store cache entry: {}", key, e);
                }
            }
        }
        return value;
    }

    /**
     * Never loads; null when absent or unreadable.
     */
    @SuppressWarnings("unchecked")
    public V getIfPresent(K key) {
        Path file = fileOf(key);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
            return (V) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            log.error("Failed to read cache entry: {}", key, e);
            return null;
        }
    }

    public void put(K key, V value) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(fileOf(key)))) {
            out.writeObject(value);
        }
    }

    public void invalidate(K key) throws IOException {
        Files.deleteIfExists(fileOf(key));
    }

    /**
     * Ends the cache and removes its folder.
     */
    @Override
    public void close() throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(dir)) {
            for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(path);
            }
        }
    }

    private Path fileOf(K key) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
            return dir.resolve(HexFormat.of().formatHex(hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

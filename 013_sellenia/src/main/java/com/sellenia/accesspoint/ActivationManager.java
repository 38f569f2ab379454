/*
 * Activation keys are traded with the licence server through LicenseHttpClient, and the outcome is
 * mirrored in a JavaFX state property and a JSON activations file. Each change to the file reads
 * the whole store, edits it and writes it back, all inside one withLock call. A confirmation from
 * the server records the ActivationInfo and a monotonic timestamp, sets ACTIVATED and notifies the
 * activationUpdated consumer. refreshActivation checks the stored key again at a later start, and
 * the timestamp decides whether a lost connection yields OFFLINE or NOT_ACTIVATED. Offline
 * responses are checked against a checksum and unmasked here before the server verifies them.
 */
package com.sellenia.accesspoint;

import com.sellenia.client.CloudStorageException;
import com.sellenia.client.ErrorCode;
import com.sellenia.commons.os.OS;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.sitesurvey.version.Version;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

import org.apache.log4j.Logger;

/**
 * Holds the activation of this device. An activation counts only once the licence server has
 * confirmed it; the activations file keeps which activation key this device holds so the next
 * start can ask the server again. Without the server's confirmation the state is NOT_ACTIVATED.
 */
public class ActivationManager {

    private static final Logger log = Logger.getLogger(ActivationManager.class);

    private static final Gson gson = new GsonBuilder().create();

    /**
     * How long a confirmed activation stays usable while the server cannot be reached.
     */
    private static final long OFFLINE_PERIOD_NANOS = TimeUnit.HOURS.toNanos(48);

    private final CloudService cloudService;
    private final LockableFile activationsFile;
    private final LicenseHttpClient client;
    private final Supplier<OffsetDateTime> clock;
    /**
     * Used only to measure the offline window against confirmedAt. The wall clock serves only the
     * log message, so clock changes cannot stretch or shorten the window.
     */
    private final LongSupplier nanoTime;
    /**
     * Identifies this device in every request and in the lookup of the stored activation.
     */
    private final Supplier<String> machineId;
    private final Supplier<String> deviceName;
    private final Supplier<String> applicationName;
    private final Consumer<ActivationInfo> activationUpdated;

    /**
     * Listeners of this property run on whichever thread sets it, which includes the background
     * deactivation thread.
     */
    private final ReadOnlyObjectWrapper<ActivationState> activationState =
            new ReadOnlyObjectWrapper<>(ActivationState.NOT_ACTIVATED);

    /**
     * Volatile because several threads can write it, among them the deactivation thread. It is not
     * cleared when the state drops to NOT_ACTIVATED.
     */
    private volatile ActivationInfo activationInfo = null;
    /**
     * Holds the nanoTime of the last confirmation in this run, or null while nothing is activated.
     * OFFLINE can only follow while it is set.
     */
    private volatile Long confirmedAt = null;

    public ActivationManager(CloudService cloudService, LockableFile activationsFile, LicenseHttpClient client,
            Supplier<OffsetDateTime> clock, LongSupplier nanoTime, Supplier<String> machineId,
            Supplier<String> deviceName, Supplier<String> applicationName,
            Consumer<ActivationInfo> activationUpdated) {
        this.cloudService = cloudService;
        this.activationsFile = activationsFile;
        this.client = client;
        this.clock = clock;
        this.nanoTime = nanoTime;
        this.machineId = machineId;
        this.deviceName = deviceName;
        this.applicationName = applicationName;
        this.activationUpdated = activationUpdated;
    }

    public ReadOnlyObjectProperty<ActivationState> activationStateProperty() {
        return activationState.getReadOnlyProperty();
    }

    public ActivationState getActivationState() {
        return activationState.get();
    }

    /**
     * The last activation the server confirmed, also after it has lapsed.
     */
    public Optional<ActivationInfo> getActivationInfo() {
        return Optional.ofNullable(activationInfo);
    }

    public Optional<ActivationInfo> getLatestActivation() {
        return getActivationInfo();
    }

    /**
     * The activation while it is in force, empty while not activated.
     */
    public Optional<ActivationInfo> getActiveActivation() {
        // OFFLINE still counts as in force here; only NOT_ACTIVATED hides the activation.
        if (getActivationState() == ActivationState.NOT_ACTIVATED) {
            return Optional.empty();
        }
        return getActivationInfo();
    }

    /**
     * Asks the server about the activation kept in the activations file. A refusal removes it
     * from the file; an unreachable server leaves a confirmed activation usable for a while
     * (OFFLINE) and otherwise nothing is activated.
     */
    public void refreshActivation() {
        Optional<Activation> stored;
        try {
            stored = readStore().findActiveActivation(applicationName.get(), machineId.get());
        } catch (IOException e) {
            log.error("Unable to read the activations file", e);
            // A file that cannot be read counts as holding no activation, so the server is not
            // asked.
            stored = Optional.empty();
        }
        if (stored.isEmpty()) {
            setNotActivated();
            return;
        }
        ActivationKeyRequest request = new ActivationKeyRequest();
        request.setDeviceId(machineId.get());
        request.setActivationKeyId(stored.get().serialNumber);
        try {
            // CloudStorageException means the server answered and refused. IOException means it
            // could not be reached, and that case keeps the stored entry.
            confirmed(stored.get(), client.refresh(request));
        } catch (CloudStorageException e) {
            log.warn("Activation refused by the licence server: " + e.getMessage());
            removeStored(stored.get());
            setNotActivated();
        } catch (IOException e) {
            log.warn("Licence server not reachable: " + e.getMessage());
            Long since = confirmedAt;
            // For example, if the last confirmation was 47 hours ago the state becomes OFFLINE,
            // and at 49 hours it becomes NOT_ACTIVATED. At a fresh start confirmedAt is still
            // null, so an unreachable server gives NOT_ACTIVATED even if a key is stored.
            if (since != null && nanoTime.getAsLong() - since < OFFLINE_PERIOD_NANOS) {
                activationState.set(ActivationState.OFFLINE);
            } else {
                setNotActivated();
            }
        }
    }

    /**
     * Activates this device with an activation key. When the server says the key would be used up
     * by this device, permission asks the user first; without permission nothing is activated.
     */
    public ActivationStatus activate(String email, String activationKey, ActivationPermission permission) {
        // The first attempt never lets the server use up the key.
        ActivationRequest request = createRequest(email, activationKey, false);
        try {
            try {
                return activated(activationKey, client.activate(request));
            } catch (CloudStorageException e) {
                // Only an ACTIVATION_VALIDATION refusal leads to asking the user. If the user
                // agrees, the request is sent again with consumption allowed, and any exception
                // from that retry reaches the outer catches.
                if (e.getErrorCode() != ErrorCode.ACTIVATION_VALIDATION || !askPermission(permission)) {
                    throw e;
                }
                return activated(activationKey, client.activate(createRequest(email, activationKey, true)));
            }
        } catch (CloudStorageException e) {
            log.warn("Activation refused by the licence server: " + e.getMessage());
            return ActivationStatus.REJECTED;
        } catch (IOException e) {
            // This is also reached when the server accepted but writing the activations file
            // failed inside activated().
            log.warn("Licence server not reachable: " + e.getMessage());
            return ActivationStatus.IO_ERROR;
        }
    }

    /**
     * Activates with the response of an offline activation: 16 mask bytes, the masked JSON naming
     * this device and the activation key, and a checksum byte, as the request is made. The server
     * must confirm the named activation; a response that is not well formed, is for another device
     * or that the server does not confirm is refused.
     */
    public boolean activateOffline(String email, byte[] response, Runnable onActivation) {
        Optional<JsonObject> content = decodeOfflineResponse(response);
        // The response must decode to a JSON object that names both keys, and its deviceId must
        // equal this machine's id.
        if (content.isEmpty() || !content.get().has("activationKeyId") || !content.get().has("deviceId")
                || !machineId.get().equals(content.get().get("deviceId").getAsString())) {
            log.warn("Offline activation response is not valid for this device");
            return false;
        }
        String activationKey = content.get().get("activationKeyId").getAsString();
        ActivationKeyRequest request = new ActivationKeyRequest();
        request.setDeviceId(machineId.get());
        request.setActivationKeyId(activationKey);
        try {
            // A null answer or one without an activation id gives REJECTED. In that case nothing
            // is stored and onActivation does not run.
            if (activated(activationKey, client.verify(request)) != ActivationStatus.SUCCESS) {
                return false;
            }
        } catch (CloudStorageException | IOException e) {
            log.warn("Offline activation not confirmed by the licence server: " + e.getMessage());
            return false;
        }
        // Runs on the caller's thread, and only after the activation is stored and confirmed.
        onActivation.run();
        return true;
    }

    /**
     * Releases this device's activation at the server and forgets it; the result goes to the
     * consumer, in a new thread when inBackground, else in the caller's.
     */
    public void deactivate(Consumer<ActivationStatus> result, boolean inBackground) {
        if (inBackground) {
            // The new thread runs this same method synchronously. The caller returns at once, and
            // the result reaches the consumer later from that thread.
            new Thread(() -> deactivate(result, false), "Deactivation").start();
            return;
        }
        ActivationStatus status = ActivationStatus.SUCCESS;
        try {
            // With no stored activation the server is not contacted, and the result is still
            // SUCCESS with the state NOT_ACTIVATED.
            Optional<Activation> stored = readStore().findActiveActivation(applicationName.get(), machineId.get());
            if (stored.isPresent()) {
                ActivationKeyRequest request = new ActivationKeyRequest();
                request.setDeviceId(machineId.get());
                request.setActivationKeyId(stored.get().serialNumber);
                // If the server refuses or cannot be reached, the entry stays in the file and the
                // state is left unchanged.
                client.deactivate(request);
                removeStored(stored.get());
            }
            setNotActivated();
        } catch (CloudStorageException e) {
            status = ActivationStatus.REJECTED;
        } catch (IOException e) {
            status = ActivationStatus.IO_ERROR;
        }
        result.accept(status);
    }

    /**
     * FORCE_LOGOUT: this device forgets its activation although the server still holds it.
     */
    public void setProperty(ActivationProperty property) {
        // Every other property is ignored.
        if (property == ActivationProperty.FORCE_LOGOUT) {
            try {
                // removeStored logs its own write errors, so the state below is reset even when
                // the file cannot be changed.
                readStore().findActiveActivation(applicationName.get(), machineId.get()).ifPresent(this::removeStored);
            } catch (IOException e) {
                log.error("Unable to read the activations file", e);
            }
            setNotActivated();
        }
    }

    /**
     * Ends the activation in this run; the next refresh asks the server again.
     */
    public void invalidateActivation(LicenseAttribute reason) {
        log.warn("Activation invalidated: " + reason);
        // The stored entry is kept, which is why the next refreshActivation can ask the server
        // again.
        setNotActivated();
    }

    private ActivationRequest createRequest(String email, String activationKey, boolean allowConsume) {
        ActivationRequest request = new ActivationRequest();
        request.setEmail(email);
        request.setActivationKeyId(activationKey);
        request.setDeviceId(machineId.get());
        request.setDeviceName(deviceName.get());
        request.setProduct(applicationName.get());
        request.setVersion(Version.getInstance().getVersionNumber());
        request.setDeviceOs(OS.getOsNameAndArch());
        request.setDeviceModel(HostInfo.getSystemDescription());
        request.setDeviceProcessors(HostInfo.getProcessorName());
        request.setDeviceMemory(HostInfo.getMemoryGb());
        // When true, the server may use up the activation key for this device; activate sets it
        // only after the user has agreed.
        request.setAllowConsumeActivation(allowConsume);
        return request;
    }

    private boolean askPermission(ActivationPermission permission) {
        if (permission == null) {
            return false;
        }
        CompletableFuture<Boolean> answer = new CompletableFuture<>();
        // The permission callback completes the future with the user's answer.
        permission.allowConsumeActivation(answer::complete);
        try {
            // This blocks the calling thread until the answer arrives. Null, FALSE and an
            // interruption all count as refusal.
            return Boolean.TRUE.equals(answer.get());
        } catch (InterruptedException | ExecutionException e) {
            return false;
        }
    }

    private ActivationStatus activated(String activationKey, ActivationInfo info) throws IOException {
        // An answer without an activation id is not stored and does not change the state.
        if (info == null || info.getActivationId() == null) {
            return ActivationStatus.REJECTED;
        }
        Activation activation = new Activation(info.getActivationId(), true, applicationName.get(),
                machineId.get(), activationKey, null);
        // The read, change and write happen under one lock, so a concurrent writer cannot lose
        // this entry between reading and writing.
        activationsFile.withLock(() -> {
            ActivationStore store = readStoreLocked();
            store.add(activation);
            // Marks the new entry as the active one for its owner and customer;
            // findActiveActivation later returns this entry.
            store.setActiveActivation(activation.owner, activation.customer, activation.activationId);
            writeStoreLocked(store);
        });
        // Confirmation follows the write, so a failed write throws before the state becomes
        // ACTIVATED.
        confirmed(activation, info);
        return ActivationStatus.SUCCESS;
    }

    private void confirmed(Activation activation, ActivationInfo info) {
        activationInfo = info;
        // This starts the 48-hour offline window over again.
        confirmedAt = nanoTime.getAsLong();
        log.info("Activation " + activation.activationId + " confirmed at " + clock.get());
        activationState.set(ActivationState.ACTIVATED);
        // The consumer is called on the thread that got the confirmation.
        activationUpdated.accept(info);
    }

    private void setNotActivated() {
        // Clearing confirmedAt ensures that a later unreachable server cannot give OFFLINE until a
        // new confirmation arrives.
        confirmedAt = null;
        activationState.set(ActivationState.NOT_ACTIVATED);
    }

    /**
     * Errors are logged and not thrown, so callers go on to reset the state.
     */
    private void removeStored(Activation activation) {
        try {
            activationsFile.withLock(() -> {
                ActivationStore store = readStoreLocked();
                store.removeActivation(activation.owner, activation.customer, activation.activationId);
                writeStoreLocked(store);
            });
        } catch (IOException e) {
            log.error("Unable to write the activations file", e);
        }
    }

    private ActivationStore readStore() throws IOException {
        // A one-element array lets the lambda hand the store back, since a lambda cannot assign a
        // local variable.
        ActivationStore[] store = new ActivationStore[1];
        activationsFile.withLock(() -> store[0] = readStoreLocked());
        return store[0];
    }

    /**
     * An empty or unreadable file reads as no activations.
     */
    private ActivationStore readStoreLocked() throws IOException {
        try (InputStream in = activationsFile.openInputStream()) {
            ActivationStore store = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), ActivationStore.class);
            // Gson returns null for an empty file, which is treated here as an empty store.
            return store == null ? new ActivationStore() : store;
        } catch (RuntimeException e) {
            log.warn("Ignoring unreadable activations file: " + e.getMessage());
            return new ActivationStore();
        }
    }

    private void writeStoreLocked(ActivationStore store) throws IOException {
        // The whole store is written out, replacing whatever the file held before.
        try (OutputStream out = activationsFile.openOutputStream()) {
            out.write(gson.toJson(store).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Optional<JsonObject> decodeOfflineResponse(byte[] response) {
        // Eighteen bytes is the least that fits 16 mask bytes, one JSON byte and the checksum
        // byte.
        if (response == null || response.length < 18) {
            return Optional.empty();
        }
        int sum = 0;
        for (int i = 0; i < response.length - 1; ++i) {
            sum += response[i] & 0xff;
        }
        // The checksum is the low byte of the sum of every byte before it. For example, bytes
        // summing to 300 need a last byte of 44, because 300 & 0xff = 44.
        if ((byte) (sum & 0xff) != response[response.length - 1]) {
            return Optional.empty();
        }
        // This drops the 16 mask bytes and the checksum byte, so a 50-byte response gives 33 JSON
        // bytes.
        byte[] json = new byte[response.length - 17];
        for (int i = 0; i < json.length; ++i) {
            // The mask repeats every 16 bytes. For example, json[17] is response[33] XOR
            // response[1].
            json[i] = (byte) (response[16 + i] ^ response[i % 16]);
        }
        try {
            // Empty text gives null and so an empty Optional. Text that is not a JSON object makes
            // Gson throw, and that also gives empty.
            return Optional.ofNullable(gson.fromJson(new String(json, StandardCharsets.UTF_8), JsonObject.class));
        } catch (RuntimeException e) {
            return Optional.empty();
        }
    }
}

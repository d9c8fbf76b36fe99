package net.altelor.core.webhook;

/** Eventos que se envían a los webhooks. */
public enum WebhookEvent {
    WARN
}

package app.core.base.http;

public class HttpClientFactory {
}

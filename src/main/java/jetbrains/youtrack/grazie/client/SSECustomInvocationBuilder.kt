/*
 * Wraps a JAX-RS Invocation.Builder so that a caller asking for a Class-typed response through get
 * or method ends up posting a fixed Grazie entity as JSON. Every other builder call, including the
 * GenericType overloads, goes straight to the wrapped builder. A failure of the redirected POST is
 * passed to the supplied handler first and then rethrown unchanged.
 */
package jetbrains.youtrack.grazie.client

import java.util.Locale

import javax.ws.rs.ProcessingException
import javax.ws.rs.WebApplicationException
import javax.ws.rs.client.AsyncInvoker
import javax.ws.rs.client.CompletionStageRxInvoker
import javax.ws.rs.client.Entity
import javax.ws.rs.client.Invocation
import javax.ws.rs.client.RxInvoker
import javax.ws.rs.core.CacheControl
import javax.ws.rs.core.Cookie
import javax.ws.rs.core.GenericType
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.MultivaluedMap
import javax.ws.rs.core.Response

import mu.KLogging

/**
 * The wrapped builder keeps the target, headers and properties already set on it; only the HTTP
 * method and body of the redirected calls come from this class.
 */
class SSECustomInvocationBuilder(
  private val base: Invocation.Builder,
  private val grazieEntity: GrazieEntity,
  private val exceptionHandler: (Throwable) -> Unit) : Invocation.Builder {

  /**
   * Fluent setters like this one return the wrapped builder's result, not this wrapper, so calls
   * chained on that result go to the wrapped builder directly and skip the redirect below.
   */
  override fun accept(vararg mediaTypes: MediaType?): Invocation.Builder = base.accept(*mediaTypes)

  override fun accept(vararg mediaTypes: String?): Invocation.Builder = base.accept(*mediaTypes)

  override fun acceptEncoding(vararg encodings: String?): Invocation.Builder = base.acceptEncoding(*encodings)

  override fun acceptLanguage(vararg locales: Locale?): Invocation.Builder = base.acceptLanguage(*locales)

  override fun acceptLanguage(vararg languages: String?): Invocation.Builder = base.acceptLanguage(*languages)

  override fun async(): AsyncInvoker = base.async()

  override fun build(method: String?): Invocation = base.build(method)

  override fun build(method: String?, entity: Entity<*>?): Invocation = base.build(method, entity)

  override fun buildDelete(): Invocation = base.buildDelete()

  override fun buildGet(): Invocation = base.buildGet()

  override fun buildPost(entity: Entity<*>?): Invocation = base.buildPost(entity)

  override fun buildPut(entity: Entity<*>?): Invocation = base.buildPut(entity)

  override fun cacheControl(cacheControl: CacheControl?): Invocation.Builder = base.cacheControl(cacheControl)

  override fun cookie(cookie: Cookie?): Invocation.Builder = base.cookie(cookie)

  override fun cookie(name: String?, value: String?): Invocation.Builder = base.cookie(name, value)

  override fun delete(): Response = base.delete()

  override fun <T> delete(responseType: Class<T>?): T = base.delete(responseType)

  override fun <T> delete(responseType: GenericType<T>?): T = base.delete(responseType)

  override fun get(): Response = base.get()

  override fun <T> get(responseType: GenericType<T>?): T = base.get(responseType)

  override fun head(): Response = base.head()

  override fun header(name: String?, value: Any?): Invocation.Builder = base.header(name, value)

  override fun headers(headers: MultivaluedMap<String, Any>): Invocation.Builder = base.headers(headers)

  override fun method(name: String?): Response = base.method(name)

  override fun method(name: String?, entity: Entity<*>?): Response = base.method(name, entity)

  override fun <T> method(name: String?, entity: Entity<*>?, responseType: GenericType<T>?): T = base.method(name, entity, responseType)

  override fun <T> method(name: String?, responseType: GenericType<T>?): T = base.method(name, responseType)

  override fun options(): Response = base.options()

  override fun <T> options(responseType: Class<T>?): T = base.options(responseType)

  override fun <T> options(responseType: GenericType<T>?): T = base.options(responseType)

  override fun post(entity: Entity<*>?): Response = base.post(entity)

  override fun <T> post(entity: Entity<*>?, responseType: Class<T>?): T = base.post(entity, responseType)

  override fun <T> post(entity: Entity<*>?, responseType: GenericType<T>?): T = base.post(entity, responseType)

  override fun property(name: String?, value: Any?): Invocation.Builder = base.property(name, value)

  override fun put(entity: Entity<*>?): Response = base.put(entity)

  override fun <T> put(entity: Entity<*>?, responseType: Class<T>?): T = base.put(entity, responseType)

  override fun <T> put(entity: Entity<*>?, responseType: GenericType<T>?): T = base.put(entity, responseType)

  override fun rx(): CompletionStageRxInvoker = base.rx()

  override fun <T: RxInvoker<*>> rx(responseType: Class<T>?): T = base.rx(responseType)

  override fun trace(): Response = base.trace()

  override fun <T> trace(responseType: Class<T>?): T = base.trace(responseType)

  override fun <T> trace(responseType: GenericType<T>?): T = base.trace(responseType)

  // Always sends a POST with the Grazie entity as JSON body, ignoring the given method and entity
  @Throws(ProcessingException::class, WebApplicationException::class)
  override fun <T> method(name: String?, entity: Entity<*>?, responseType: Class<T>?): T {
    // Entity.json marks the body with the application/json media type.
    val actualEntity = Entity.json(grazieEntity)
    try {
      return base.method("POST", actualEntity, responseType)
    } catch (e: Throwable) {
      // The handler receives every Throwable, including the WebApplicationException JAX-RS raises
      // for a non-success status when a Class response type is asked for; if the handler throws,
      // its exception replaces e.
      exceptionHandler(e)
      // Rethrowing means the caller still gets the original failure after the handler has run.
      throw e
    }
  }

  /**
   * Passes a null entity into the three-argument Class overload above, so the given name is
   * dropped as well.
   */
  @Throws(ProcessingException::class, WebApplicationException::class)
  override fun <T> method(name: String?, responseType: Class<T>?): T = method("POST", null, responseType)

  /**
   * A Class-typed get becomes the same POST with the Grazie body, while get with a GenericType
   * still reaches the wrapped builder as a plain GET.
   */
  override fun <T> get(responseType: Class<T>?): T = method("POST", null, responseType)

  /**
   * Extending KLogging gives the class a `logger` through this companion.
   */
  companion object : KLogging() {

  }
}

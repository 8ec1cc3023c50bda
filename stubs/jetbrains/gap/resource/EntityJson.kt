// Stand-in for the host's REST layer (jetbrains.gap): entities to and from JSON, and the
// sub-resources that property delegates serve.
package jetbrains.gap.resource

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.databind.JsonNode
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.Type
import javax.ws.rs.BadRequestException
import javax.ws.rs.ForbiddenException
import javax.ws.rs.NotFoundException
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.MultivaluedMap
import javax.ws.rs.ext.MessageBodyReader
import javax.ws.rs.ext.MessageBodyWriter
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.metadata.ReadOnlyDelegate
import jetbrains.youtrack.misc.integration.objectMapper
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1
import kotlin.reflect.KType
import kotlin.reflect.KVisibility
import kotlin.reflect.full.createInstance
import kotlin.reflect.full.isSubclassOf
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlinx.dnq.XdEntity

object EntityJson {
    /** Reads an instance of the declared type, or of the class that $type names in its package. */
    fun read(node: JsonNode, declared: KClass<*>): Entity {
        val typeName = node["\$type"]?.asText()
        val type = if (typeName == null || typeName == declared.simpleName) declared else
            runCatching { Class.forName("${declared.java.packageName}.$typeName").kotlin }.getOrNull()
                ?.takeIf { it.isSubclassOf(declared) } ?: throw NotFoundException("Unknown type $typeName")
        if (type.isAbstract) throw BadRequestException("No \$type given for ${declared.simpleName}")
        val entity = type.createInstance() as Entity
        entity.fromJson = true
        node.fields().forEach { (name, value) ->
            val property = type.memberProperties.firstOrNull { it.name == name }
            entity.map[name] = if (property == null) objectMapper.treeToValue(value, Any::class.java) else convert(value, property.returnType)
        }
        return entity
    }

    private fun convert(node: JsonNode, type: KType): Any? {
        val kClass = type.classifier as KClass<*>
        return when {
            node.isNull -> null
            kClass.isSubclassOf(Entity::class) -> read(node, kClass)
            kClass.isSubclassOf(List::class) -> node.map { convert(it, type.arguments[0].type!!) }
            else -> objectMapper.treeToValue(node, kClass.java)
        }
    }

    /** Entities become maps with $type and their public properties; hidden entities are left out. */
    fun toTree(value: Any?): Any? = when (value) {
        is Entity -> if (value.fromJson) {
            value.map.mapValues { toTree(it.value) } + ("\$type" to value.`$type`)
        } else {
            value::class.memberProperties.filter { it.visibility == KVisibility.PUBLIC && !ignored(it) }
                .map { it.name to it.getter.call(value) }
                .filter { (_, v) -> v !is XdEntity && visible(v) }
                .associate { (name, v) -> name to toTree(v) }
        }
        is Collection<*> -> value.filter(::visible).map(::toTree)
        else -> value
    }

    private fun visible(value: Any?) = value !is Entity || value.fromJson || value.canAccess()

    private fun ignored(property: KProperty1<*, *>) = property.javaGetter?.isAnnotationPresent(JsonIgnore::class.java) == true ||
        property.javaField?.isAnnotationPresent(JsonIgnore::class.java) == true

    /** The resource that the delegate of the named property serves for its resource factory. */
    fun subResource(parent: Entity, name: String): Any {
        @Suppress("UNCHECKED_CAST")
        val property = parent::class.memberProperties.firstOrNull { it.name == name } as KProperty1<Entity, Any?>? ?: throw NotFoundException()
        property.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        val factory = (property.getDelegate(parent) as? ReadOnlyDelegate<*>)?.factory as ReadOnlyResourceFactory<Entity, Any?>? ?: throw NotFoundException()
        return factory.getSubResourceForEntity(parent, property, null) ?: throw ForbiddenException()
    }
}

class EntityJsonProvider : MessageBodyReader<Entity>, MessageBodyWriter<Any> {
    override fun isReadable(type: Class<*>, genericType: Type?, annotations: Array<out Annotation>?, mediaType: MediaType?) =
        Entity::class.java.isAssignableFrom(type)

    override fun readFrom(type: Class<Entity>, genericType: Type?, annotations: Array<out Annotation>?, mediaType: MediaType?,
                          httpHeaders: MultivaluedMap<String, String>?, entityStream: InputStream) =
        EntityJson.read(objectMapper.readTree(entityStream), type.kotlin)

    override fun isWriteable(type: Class<*>, genericType: Type?, annotations: Array<out Annotation>?, mediaType: MediaType?) =
        type != String::class.java

    override fun writeTo(value: Any, type: Class<*>?, genericType: Type?, annotations: Array<out Annotation>?, mediaType: MediaType?,
                         httpHeaders: MultivaluedMap<String, Any>?, entityStream: OutputStream) =
        objectMapper.writeValue(entityStream, EntityJson.toTree(value))
}

/*
 * REST endpoints for customers, where create, update and delete require ROLE_ADMIN and reading and
 * audit history carry no method-level check. Each save or delete passes through the audit
 * listener, and the audit endpoint reads those rows back through the mapper.
 */
package br.com.weldeno.framework.boot.example;

import br.com.weldeno.framework.boot.audit.mapper.AuditLogMapper;
import br.com.weldeno.framework.boot.audit.model.AuditLog;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/customers")
public class CustomerController {

    @Autowired
    private CustomerRepository customerRepository;

    @Autowired
    private AuditLogRepository auditLogRepository;

    @Autowired
    private AuditLogMapper auditLogMapper;

    @Secured("ROLE_ADMIN")
    @PostMapping
    public Customer create(@RequestBody Customer customer) {
        return customerRepository.save(customer);
    }

    @GetMapping("/{id}")
    public Customer read(@PathVariable Long id) {
        // An unknown id makes orElseThrow throw NoSuchElementException.
        return customerRepository.findById(id).orElseThrow();
    }

    @Secured("ROLE_ADMIN")
    @PutMapping("/{id}")
    public Customer update(@PathVariable Long id, @RequestBody Customer customer) {
        // The path id replaces any id sent in the body, so the URL decides which customer is
        // saved.
        customer.setId(id);
        return customerRepository.save(customer);
    }

    @Secured("ROLE_ADMIN")
    @DeleteMapping("/{id}")
    public void delete(@PathVariable Long id) {
        customerRepository.deleteById(id);
    }

    @GetMapping("/{id}/audit")
    public List<AuditLog> audit(@PathVariable Long id) {
        // "Customer" must equal the entity's simple name, which is what the listener stores as the
        // entity name.
        return auditLogRepository.findByEntityNameAndEntityId("Customer", id).stream().map(auditLogMapper::toModel)
                .toList();
    }
}

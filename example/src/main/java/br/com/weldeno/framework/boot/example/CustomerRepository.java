/*
 * Spring Data repository providing generated CRUD and paging access to Customer entities with Long
 * ids.
 */
package br.com.weldeno.framework.boot.example;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CustomerRepository extends JpaRepository<Customer, Long> {

}
